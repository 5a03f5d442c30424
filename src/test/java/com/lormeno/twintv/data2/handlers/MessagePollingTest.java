package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.HMultiPane;
import com.lormeno.twintv.application2.HMultiPaneDetail;
import com.lormeno.twintv.data.utils.AppHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J22: with the messages feature licensed, the handler polls the household's messages after login
 * and pops up the first unread one; Read on the popup of a message that came after Messages was
 * opened opens that message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePollingTest {
    /**
     * The test's own data: the operator enables the messages bundle and the household holds its
     * product; the maintenance message is sent after the first poll.
     */
    @Rule
    public StandInBackend backend = new StandInBackend("module-license.properties", "fMessages.status=disabled", "fMessages.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras",
            "households.xml", "<message id=\"msg-maintenance\" from=\"0\" until=\"7\"/>", "<message id=\"msg-maintenance\" from=\"0\" until=\"7\" afterRequests=\"1\"/>");

    @Test
    public void firstUnreadMessagePopsUpAfterLogin() throws Exception {
        backend.login();
        HandlerRegistry.instance = null;
        AppHelper.initialize(Robolectric.buildActivity(FragmentActivity.class).setup().get());

        IViewHandler.getInstance().init2();
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Welcome", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void readOnAMessageThatCameAfterMessagesWasOpenedOpensIt() throws Exception {
        Activity home = backend.home(false);
        // Read on the first poll's popup opens Messages (its catalog: that poll's Welcome), left with Back
        AlertDialog welcome = popup(null);
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInBackend.idle(300);
        ActivityController<HMultiPane> messages = Robolectric.buildActivity(HMultiPane.class, shadowOf(home).getNextStartedActivity()).setup();
        StandInBackend.idle(1000);
        messages.get().onBackPressed();
        messages.pause().stop().destroy();
        AppHelper.initialize((TwinTVBaseActivity) home); // the home screen is on top again

        // the next poll brings the maintenance message
        IViewHandler.getInstance().loadMessages();
        popup(welcome).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInBackend.idle(300);
        HMultiPaneDetail detail = (HMultiPaneDetail) StandInBackend.next(StandInBackend.next(home));
        assertEquals("Maintenance", detail.getCurrentScreen().getItem().getTitle().toString());
    }

    /** Waits up to 20 s for a message popup other than the given one. */
    private static AlertDialog popup(AlertDialog shown) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; ShadowAlertDialog.getLatestAlertDialog() == shown && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
