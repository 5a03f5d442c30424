/*
 * Runs SnmpHandler against a SetTopBox served on loopback and checks traffic both ways: the box is
 * found, keys and playback requests reach it, its text prompt comes back through load(), and a
 * silent box is dropped. Before each test, scanForTheBox writes the box's settings, starts the
 * singleton handler with a recording listener and waits until exactly one device is known. After
 * each test, stop() resets the handler and stops the box. Handler work finishes on other threads,
 * so each check polls through await instead of asserting at once.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backendstub.stb.SetTopBox;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.model.input.TextInputState;
import com.lormeno.twintv.data2.model.textinput.TextInputMode;
import com.lormeno.twintv.data2.remote.RemoteDeviceListener;
import com.lormeno.twintv.data2.remote.RemoteKey;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote control against the stand-in set-top box on loopback: search, keys, text input, expiry. */
@RunWith(RobolectricTestRunner.class)
public class SnmpHandlerTest {
    /**
     * These are copy-on-write lists because listener callbacks may add to them from handler
     * threads while the test thread reads them inside await.
     */
    private final List<RemoteDevice> added = new CopyOnWriteArrayList<>();
    private final List<RemoteDevice> changed = new CopyOnWriteArrayList<>();
    private final List<RemoteDevice> loaded = new CopyOnWriteArrayList<>();
    private final List<RemoteDevice> removed = new CopyOnWriteArrayList<>();
    private final RemoteDeviceListener listener = new RemoteDeviceListener() {
        @Override public void onDeviceAdded(RemoteDevice device) { added.add(device); }
        @Override public void onDeviceRemoved(RemoteDevice device) { removed.add(device); }
        @Override public void onDeviceChanged(RemoteDevice device) { changed.add(device); }
        @Override public void onDeviceLoaded(RemoteDevice device) { loaded.add(device); }
    };
    private SetTopBox box;
    private SnmpHandler handler;
    private RemoteDevice device;

    /**
     * Polls the condition up to 100 times, 50 ms apart, about 5 seconds at most, and stops early
     * once it holds. The final call checks it once more, so a condition that is still false fails
     * the test.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Before
    public void scanForTheBox() throws Exception {
        box = new SetTopBox("Living room", 0, 0, 0);
        // The app context is set before any Preferences write and before the handler is fetched
        // and started.
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        for (Map.Entry<String, String> setting : box.appSettings().entrySet()) {
            Preferences.putString(setting.getKey(), setting.getValue());
        }
        handler = SnmpHandler.getInstance();
        handler.addListener(listener);
        handler.start();
        // Waits for the search to list exactly one device, the box. The cast below relies on that
        // list holding RemoteDevice objects.
        await(() -> handler.getRemoteDevices().size() == 1);
        device = (RemoteDevice) handler.getRemoteDevices().get(0);
    }

    @After
    public void stop() throws Exception {
        // Runs after every test, even a failed one, so the next test's search starts from a fresh
        // box.
        SnmpHandler.reset();
        box.stop();
    }

    @Test
    public void theSearchFindsTheBoxAndAnnouncesIt() throws Exception {
        assertEquals("Living room", device.getName());
        assertEquals(InetAddress.getLoopbackAddress(), device.getAddress());
        // The callback is awaited rather than asserted, since it may arrive on another thread.
        await(() -> added.contains(device));
    }

    @Test
    public void commandsReachTheBoxAndItsNewStateComesBack() throws Exception {
        handler.sendKey(device, RemoteKey.valueOf("OK".toLowerCase()));
        // Comparing with a one-element list checks that the box got exactly one key, named "ok".
        await(() -> box.getKeys().equals(Arrays.asList("ok")));

        handler.play(device, "zw:channels/1");
        await(() -> "zw:channels/1".equals(box.getPlayed()));
        // The box's new state reaches the listener as onDeviceChanged for the same device.
        await(() -> changed.contains(device));
    }

    @Test
    public void theBoxPromptIsReadAndTypedTextReachesIt() throws Exception {
        box.showInput("text", "Search", false, 5);
        // load() asks the box for its state, and the answer, with the prompt set just above,
        // arrives through onDeviceLoaded.
        handler.load(device);
        await(() -> !loaded.isEmpty());
        TextInputState input = loaded.get(0).getTextInputState();
        assertEquals(TextInputMode.text, input.getMode());
        assertEquals("Search", input.getPrompt());
        // Mode, prompt and maximum length match the showInput arguments "text", "Search" and 5.
        assertEquals(Integer.valueOf(5), input.getMaxLength());

        // the text goes on its own thread, which may have cleared the pending flag already
        handler.sendTextInput(device, "news");
        await(() -> "news".equals(box.getInputText()));
        await(() -> !handler.textInputPending);
    }

    @Test
    public void aBoxIsKeptWhileItAnswersAndDroppedWhenSilent() throws Exception {
        // Subtracting 61000 ms puts the timestamp 61 s in the past.
        long old = System.currentTimeMillis() - 61000;
        device.setTimestamp(old);
        handler.load(device);
        // A newer timestamp shows the box answered the load, so checkDevices must keep it.
        await(() -> device.getTimestamp() > old);
        handler.checkDevices();
        assertEquals(1, handler.getRemoteDevices().size());

        // With the box stopped, the load gets no answer and the timestamp stays 61 s old.
        box.stop();
        device.setTimestamp(old);
        handler.load(device);
        // This is a fixed pause, not await, because nothing observable changes when no answer
        // comes. It gives the failed load time to finish before the check.
        Thread.sleep(1500);
        handler.checkDevices();
        assertTrue(handler.getRemoteDevices().isEmpty());
        // Removal is announced through onDeviceRemoved with the same device object.
        await(() -> removed.contains(device));
    }
}
