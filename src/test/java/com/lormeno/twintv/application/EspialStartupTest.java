/*
 * Two Robolectric login tests with Espial chosen as the household handler through the
 * "HouseholdInterface" preference, which each test sets before it builds its first screen. The
 * first test starts at Splash, logs in, reaches the home tiles and checks where the user name ends
 * up. The second submits a wrong password on Login and reads the error dialog that follows.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.EspialHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1, J3: the startup with Espial as the household handler, against the stand-in's Espial commands. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: screens that other test classes leave open can't run into these tests.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EspialStartupTest {
    @Rule
    public StandInBackend backend = new StandInBackend();

    @Test
    public void operatorLoginThroughEspialReachesTheHomeTiles() throws Exception {
        Preferences.setValue("HouseholdInterface", "EspialHandler");
        // a device the Espial user has not registered yet
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "tablet-7");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The Java literal holds a single backslash between the operator part and the user part,
        // and the assertions below expect only "demo" to be kept.
        Intent home = SplashTest.logInFrom(splash, "operator.example\\demo", "demo");
        assertTrue(SplashTest.homeTiles(home).getChildCount() > 0);
        // The user name is checked in both the handler's household and the stored preferences, so
        // a login that fills only one of them fails.
        assertEquals("demo", EspialHandler.getInstance().getHousehold().getUserName());
        assertEquals("demo", Preferences.getString("espial.userName", null));
    }

    @Test
    public void wrongOperatorPasswordShowsTheLoginError() throws Exception {
        Preferences.setValue("HouseholdInterface", "EspialHandler");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // A false result means the login was refused, which the wrong password should cause.
        assertFalse(StandInBackend.submit(login, "operator.example\\demo", "wrong"));
        // Robolectric keeps the most recently shown dialog, so this is the error raised by the
        // refused login.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong user name or password.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
