package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.data.utils.AppHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J22: with the messages feature licensed, the handler polls the household's messages after login and pops up the first unread one. */
@RunWith(RobolectricTestRunner.class)
public class MessagePollingTest {
    /** The test's own data: the operator enables the messages bundle and the household holds its product. */
    @Rule
    public StandInBackend backend = new StandInBackend("module-license.properties", "fMessages.status=disabled", "fMessages.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras");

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
}
