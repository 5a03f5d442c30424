/*
 * Starts a simulated SetTopBox and copies its settings into Preferences, then starts the first
 * remote handler and waits until it lists one device. A RemoteTextView bound to that device must
 * send setText to the box's open input field, while syncText must change only the local view.
 * After the test, the SNMP handler is reset and the box is stopped.
 */
package com.lormeno.twintv.ui2.views.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backendstub.stb.SetTopBox;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.SnmpHandler;
import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.remote.RemoteDeviceManager;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21: text typed on the remote screen reaches the set-top box; text the box reports is not sent back. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTextViewTest {
    private SetTopBox box;

    /**
     * Polls the condition every 50 ms, at most 100 times, about five seconds. It then asserts the
     * condition once more, so a timeout fails on the last result.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @After
    public void stop() throws Exception {
        // The SNMP handler is reset before the box stops.
        SnmpHandler.reset();
        box.stop();
    }

    @Test
    public void typedTextReachesTheBoxAndSyncedTextStaysLocal() throws Exception {
        box = new SetTopBox("Living room", 0, 0, 0);
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        // Each box setting is written into Preferences so the handler can find the box.
        for (Map.Entry<String, String> setting : box.appSettings().entrySet()) {
            Preferences.putString(setting.getKey(), setting.getValue());
        }
        // The first registered remote handler does the discovery.
        final RemoteDeviceManager remote = HandlerRegistry.getInstance().getRemoteHandlers()[0];
        remote.start();
        await(() -> remote.getRemoteDevices().size() == 1);
        // The box opens a text input, which the field's typed text is sent to.
        box.showInput("text", "Search", false, 0);

        RemoteTextView field = new RemoteTextView(RuntimeEnvironment.getApplication());
        field.setDevice((RemoteDevice) remote.getRemoteDevices().get(0));
        // setText counts as typing, so the text travels to the box.
        field.setText("news");
        await(() -> "news".equals(box.getInputText()));

        // syncText stands for text the box reports: the field shows it, but it must not be sent
        // back.
        field.syncText("sport");
        // A fixed one-second wait is used because there is no event to wait for when nothing
        // should change.
        Thread.sleep(1000);
        assertEquals("sport", field.getText().toString());
        assertEquals("news", box.getInputText());
    }
}
