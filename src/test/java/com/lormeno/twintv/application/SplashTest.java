package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application2.NewHomeScreen;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.IViewHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J1, J3, J5: Splash's startup against the back-end stand-in, through login to the home screen. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: screens that other test classes leave open can't run into these tests.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {
    @Rule
    public StandInBackend backend = new StandInBackend();

    /** The next activity the given one starts, running the main looper for up to 30 s. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        Intent started;
        // getNextStartedActivity removes the intent it returns, so repeated calls on the same
        // Splash give the screens it started one after another.
        while ((started = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // If no activity starts within the 30 s, the assertion fails here rather than returning
        // null to the caller.
        assertNotNull("nothing started", started);
        return started;
    }

    /** Opens the started home screen and waits up to 30 s for its tiles. */
    public static ViewGroup homeTiles(Intent home) throws InterruptedException {
        // The intent must target NewHomeScreen; anything else fails before that screen is built.
        assertEquals(NewHomeScreen.class.getName(), home.getComponent().getClassName());
        NewHomeScreen screen = Robolectric.buildActivity(NewHomeScreen.class, home).setup().get();
        ViewGroup tiles = (ViewGroup) screen.findViewById(R.id.content);
        long end = System.currentTimeMillis() + 30000;
        // Tiles are added only after the home screen's content has loaded, so an empty content
        // view means "not yet", not "no tiles".
        while (tiles.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return tiles;
    }

    /** Runs the started Splash to its login screen and logs in there; gives the next screen it starts. */
    static Intent logInFrom(Splash splash, String userName, String password) throws Exception {
        // Splash is expected to open Login first, and the helper fails if it starts another
        // screen.
        Intent loginIntent = nextStarted(splash);
        assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
        assertTrue(StandInBackend.submit(login, userName, password));
        // Without this hand-off, Splash never learns that login finished and never starts the
        // screen that follows.
        shadowOf(splash).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        return nextStarted(splash);
    }

    @Test
    public void startupOpensLoginAndTheDemoLoginReachesTheHomeTiles() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(homeTiles(logInFrom(splash, "demo", "demo")).getChildCount() > 0);
        assertEquals("hh-demo", IViewHandler.getInstance().getHousehold().getId());
    }

    @Test
    public void householdWithoutMasterPinSetsOneBeforeTheHomeScreen() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The "new" account has no master PIN, so after login Splash starts MasterPincode instead
        // of the home screen.
        Intent pinIntent = logInFrom(splash, "new", "new");
        assertEquals(MasterPincode.class.getName(), pinIntent.getComponent().getClassName());
        MasterPincode pinScreen = Robolectric.buildActivity(MasterPincode.class, pinIntent).setup().get();
        // Two matching but two-digit entries must be refused with the length message.
        pinScreen.pin.setText("57");
        pinScreen.repeat.setText("57");
        pinScreen.okButton.performClick();
        assertEquals("The PIN must have 4 digits.", pinScreen.repeat.getError().toString());
        // The first field still holds 57 while the repeat is 4322, and the expected error is the
        // mismatch message, not the length one.
        pinScreen.repeat.setText("4322");
        pinScreen.okButton.performClick();
        assertEquals("The new PINs differ.", pinScreen.repeat.getError().toString());
        pinScreen.pin.setText("4321");
        pinScreen.repeat.setText("4321");
        pinScreen.okButton.performClick();
        long end = System.currentTimeMillis() + 30000;
        while (!pinScreen.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(splash).receiveResult(pinIntent, Activity.RESULT_OK, shadowOf(pinScreen).getResultIntent());
        assertTrue(homeTiles(nextStarted(splash)).getChildCount() > 0);
        assertEquals("4321", backend.login("new", "new").getPinCode());
    }

    @Test
    public void storedCredentialsSkipTheLoginScreen() throws Exception {
        // backend.login() leaves credentials in the preferences, so Splash's first started screen
        // is already the home screen.
        backend.login();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(homeTiles(nextStarted(splash)).getChildCount() > 0);
    }

    @Test
    public void refusedStoredCredentialsShowTheErrorThenTheLoginScreen() throws Exception {
        Preferences.setValue("iView.userName", "demo");
        Preferences.setValue("iView.password", "changed");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong user name or password.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After the refusal the stored password has been removed, while the user name is not
        // checked.
        assertNull(Preferences.getString("iView.password", null));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheConfiguredErrorAndKeepsTheScreen() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // No Splash runs in this test, so the handler singleton is created before the form is
        // submitted.
        IViewHandler.createInstance();
        assertFalse(StandInBackend.submit(login, "demo", "wrong"));
        assertFalse(login.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong user name or password.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // its OK leaves the form open for another try
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The loop is idled so that any finish the OK button posts would have taken effect before
        // the check.
        ShadowLooper.idleMainLooper();
        assertFalse(login.isFinishing());
    }
}
