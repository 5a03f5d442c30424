/*
 * Tests the confirmation dialog that back raises on a root screen. The first test opens Messages
 * by executing an action directly, sends a back key event, checks the dialog text and that the
 * screen stays open, then presses Yes and waits for IViewHandler to be torn down. The second test
 * presses back and Yes on home, then answers the first message fetch while the logout runs and
 * checks that home still finishes. The backend rule enables the Messages module and licenses it to
 * hh-demo.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.handlers.TestHouseholdHandler;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.EventCategory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J28: back on a root screen asks before leaving; Yes logs out and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class ExitWarningTest {
    /** Messages are licensed to this test's household (a Messages menu item with its unread badge); the maintenance message comes after the first fetch. */
    @Rule
    public StandInBackend backend = new StandInBackend("module-license.properties", "fMessages.status=disabled", "fMessages.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras",
            "households.xml", "<message id=\"msg-maintenance\" from=\"0\" until=\"7\"/>", "<message id=\"msg-maintenance\" from=\"0\" until=\"7\" afterRequests=\"1\"/>");

    /**
     * Builds the messages screen by hand, as EmergencyMessageTest does, so it is the screen that
     * receives back.
     */
    @Test
    public void backOnTheRootScreenWarnsAndYesExits() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        backend.login();
        TestHouseholdHandler.uninstall();
        IViewHandler.getInstance().loadMessages();
        Action open = new Action("OpenMessages", null, KeyAction.OPENITEM, false);
        open.setScreen(new MenuGroup("screen-messages", "Messages", "THMultiPane"));
        open.setContent(new Catalog(new ContentReference("zw:messages")));
        open.execute(null, new ActionEvent(EventCategory.ui, "OpenMessages"), null);
        HMultiPane screen = Robolectric.buildActivity(HMultiPane.class, shadowOf(AppHelper.getActivity()).getNextStartedActivity()).setup().get();

        // goBack with a KEYCODE_BACK key event is the path under test; it must show the warning
        // rather than finish.
        screen.goBack(new ActionEvent(EventCategory.key, "KEYCODE_BACK"));
        // The latest shown dialog is taken as the warning, and its message must equal the
        // localised androidExitWarning text.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Application.getString(TextKey.androidExitWarning), ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());

        // Yes is clicked, then the main looper is idled so anything Yes queued on it runs before
        // isFinishing is read.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        // Logout is not synchronous: this polls up to 500 times at 20 ms, about 10 s, for
        // IViewHandler.isCreated to turn false, and the assert after it fails if it never does.
        for (int i = 0; i < 500 && IViewHandler.isCreated(); i++) {
            Thread.sleep(20);
        }
        assertFalse(IViewHandler.isCreated());
    }

    @Test
    public void yesWithTheFirstMessageFetchAnsweredAfterItExitsWithoutAnException() throws Exception {
        // home(false) logs in and returns the home screen, which is a root screen.
        TwinTVBaseActivity home = (TwinTVBaseActivity) backend.home(false);
        // The handler is captured before Yes, so loadMessages can still be called on this instance
        // while the logout tears it down.
        IViewHandler handler = IViewHandler.getInstance();
        home.goBack(new ActionEvent(EventCategory.key, "KEYCODE_BACK"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // the first message fetch is answered while the logout runs: the menu posts its refresh
        handler.loadMessages();
        // Waits for the teardown as in the first test.
        for (int i = 0; i < 500 && IViewHandler.isCreated(); i++) {
            Thread.sleep(20);
        }
        // The looper is idled once more so the menu refresh posted by the late fetch runs; the
        // test passes only if that runs without throwing and home is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }
}
