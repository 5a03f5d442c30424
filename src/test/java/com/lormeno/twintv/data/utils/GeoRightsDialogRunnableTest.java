/*
 * Runs the geo-rights dialog for an app item while a guest community is on the test household,
 * accepts the dialog's login offer, and waits for the splash screen to be started logged out. The
 * splash's static flags and the household are reset after the test. The restart comes through the
 * main looper, so the test idles it while polling the activity for a started intent.
 */
package com.lormeno.twintv.data.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data2.handlers.TestHouseholdHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J26/J27: a guest without rights to an app is offered a login, which resets the account and reopens the splash logged out. */
@RunWith(RobolectricTestRunner.class)
public class GeoRightsDialogRunnableTest {

    /**
     * `Splash.loggedOut` and `guestLoginDisabled` are static, so they are reset for later tests
     * along with the household.
     */
    @After
    public void tearDown() {
        TestHouseholdHandler.uninstall();
        Splash.loggedOut = false;
        Splash.guestLoginDisabled = false;
    }

    @Test
    public void guestLoginRestartsLoggedOut() throws Exception {
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.initialize(activity);
        TestHouseholdHandler.install("0000");
        Community guest = new Community("c1", "Guests", "en", null);
        // Anonymous credentials mark this community as a guest one, which is the case where the
        // dialog offers a login.
        guest.setAnonymousCredentials(true, "guest", "guest");
        List communities = new ArrayList();
        communities.add(guest);
        TestHouseholdHandler.getInstance().getHousehold().setCommunities(communities);

        new GeoRightsDialogRunnable(new ContentItem3("app1", "Game", "game", "com.example.game", false)).run();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button accepts the login offer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent started = null;
        // Waits up to 200 rounds of 10 ms, about two seconds, running posted main-looper tasks
        // until the activity records a started intent.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Splash.class.getName(), started.getComponent().getClassName());
        assertTrue(Splash.loggedOut);
    }
}
