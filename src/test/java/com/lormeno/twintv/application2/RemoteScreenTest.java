package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backendstub.StandInBackend;
import backendstub.stb.SetTopBox;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.SnmpHandler;
import com.lormeno.twintv.data2.model.ContentReference;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J21 against the stand-in set-top box on loopback, from the start screen's remote button. The
 * button shows only with the remote-control feature, which the shipped data does not enable: the
 * test begins behind that check and clicks the hidden button.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {
    @Rule
    public StandInBackend backend = new StandInBackend();
    /**
     * A new box for each test, made in start and stopped in stop.
     */
    private SetTopBox box;

    /** Waits, running the main looper, until the condition holds (10 s at most). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 50 ms sleep, about 10 s. Each round also runs the main looper's
        // pending work, so results that background threads post to the main thread can arrive.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more, so a condition still false at the time limit fails the test instead
        // of returning quietly.
        assertTrue(condition.call());
    }

    @Before
    public void start() throws Exception {
        box = new SetTopBox("Living room", 0, 0, 0);
        // Copied before any screen opens, so the scan started later reads the box's settings.
        for (Map.Entry<String, String> setting : box.appSettings().entrySet()) {
            Preferences.putString(setting.getKey(), setting.getValue());
        }
    }

    @After
    public void stop() throws Exception {
        SnmpHandler.reset();
        box.stop();
    }

    /** Opens the start screen as Splash does, clicks its remote button, opens what the scan starts. */
    private RemoteScreen openRemote() throws Exception {
        Activity home = backend.home(true);
        home.findViewById(R.id.page_remote).performClick();
        // The click only starts the scan, and RemoteScreen is started once it has run. That is why
        // the next started activity is polled for rather than read at once.
        await(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        final RemoteScreen screen = (RemoteScreen) StandInBackend.next(home);
        // The device is set on the screen after it is created, so it is waited for too.
        await(() -> screen.currentDevice != null);
        return screen;
    }

    @Test
    public void theScanFindsTheBoxAndAKeyPressReachesIt() throws Exception {
        RemoteScreen screen = openRemote();
        await(() -> "Living room".equals(screen.tvButtonTitle.getText().toString()));

        // Key buttons are found by tag, and the box records the key under the same name, "ok".
        screen.findViewById(R.id.page_content).findViewWithTag("ok").performClick();
        await(() -> box.getKeys().equals(Arrays.asList("ok")));

        // on the remote screen the remote button closes it
        screen.findViewById(R.id.page_remote).performClick();
        // Checked without waiting: the button finishes the screen within the click.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNoBoxAnsweringTheScanEndsInTheNoDeviceDialog() throws Exception {
        // Stopped before the scan, the box answers nothing. The scan therefore ends in the dialog
        // with the errRCNoNexx text, and no activity is started.
        box.stop();
        Activity home = backend.home(true);
        home.findViewById(R.id.page_remote).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && Application.getString(TextKey.errRCNoNexx).equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "large")
    public void onATabletTheJoystickSendsTheDirectionTapped() throws Exception {
        RemoteScreen screen = openRemote();
        View joystick = screen.findViewById(R.id.remote_joystickview);
        // Laid out 300 by 300 px, (290, 160) lies at the right edge and sends "right", and (150,
        // 150) is the centre and sends "ok".
        joystick.layout(0, 0, 300, 300);
        joystick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 290, 160, 0));
        // each key goes out on a thread of its own: the next one after this one has arrived
        await(() -> box.getKeys().equals(Arrays.asList("right")));
        joystick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 150, 0));
        await(() -> box.getKeys().equals(Arrays.asList("right", "ok")));
    }

    @Test
    public void theBoxPromptShowsAndTypedTextReachesTheBox() throws Exception {
        // The prompt is raised before the screen opens, so it is there when the screen connects
        // and shows its title "Search".
        box.showInput("text", "Search", false, 10);
        RemoteScreen screen = openRemote();
        await(() -> "Search".equals(screen.promptText.getText().toString()));
        assertNotNull(screen.keyboardLayer.getParent());

        // The text reaches the box as it is set, with no separate send step.
        screen.inputField.setText("news");
        await(() -> "news".equals(box.getInputText()));
    }

    @Test
    public void theDeviceChosenIsKeptAsTheActiveOneAndPlaysWhatIsSentToTheTv() throws Exception {
        RemoteScreen screen = openRemote();
        // The active device is cleared, so the first PLAYREMOTE below runs with no device to send
        // to.
        SnmpHandler.getInstance().setActiveDevice(null);
        // J21's "play on TV": an item's PLAYREMOTE action plays it on the active device; with none
        // chosen yet there is nothing to send to, and the app goes on
        ContentReference channel = new ContentReference("zw:channels/101");
        Catalog list = new Catalog(HandlerRegistry.getInstance().getContentHandlers(channel)[0].getItems(channel));
        Action playOnTv = new Action("PlayOnTv", null, KeyAction.PLAYREMOTE, false);
        List<Throwable> thrown = new ArrayList<>();
        // Exceptions left uncaught on any thread are collected rather than ending the run, so the
        // final check can show that neither play threw. The system handler is put back afterwards.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        playOnTv.execute(new AppContext(null, list), null, null);
        screen.findViewById(R.id.remote_tv_button).performClick();
        // The chooser dialog lists the devices the scan found, and its first entry is the box.
        View deviceButton = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.d_action_menu_list)).getChildAt(0);
        assertEquals("Living room", ((TextView) deviceButton).getText().toString());
        deviceButton.performClick();
        // Picking the entry makes the box the active device, at the loopback address it listens
        // on.
        assertEquals(InetAddress.getLoopbackAddress(), SnmpHandler.getInstance().getActiveDevice().getAddress());

        // The remote screen is closed first, so the play below shows that the active device stays
        // set once the screen is gone.
        screen.finish();
        playOnTv.execute(new AppContext(null, list), null, null);
        await(() -> "zw:channels/101".equals(box.getPlayed()));
        Thread.setDefaultUncaughtExceptionHandler(system);
        // Compared with an empty list, a failure prints the exceptions that were thrown.
        assertEquals(new ArrayList<Throwable>(), thrown);
    }
}
