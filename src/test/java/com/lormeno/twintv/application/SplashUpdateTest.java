package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import backendstub.StandInBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J1: the update offer when the stand-in has a newer version than the installed one (1). */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: screens that other test classes leave open can't run into these tests.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashUpdateTest {
    @Rule
    public StandInBackend backend = new StandInBackend("update.properties", "version.current=1", "version.current=2");

    /** The update dialog Splash shows, waited for up to 30 s. */
    static AlertDialog updateDialog(Splash splash) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!splash.pending && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is available.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void declinedUpdateGoesOnToTheLoginScreen() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        updateDialog(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Login.class.getName(), SplashTest.nextStarted(splash).getComponent().getClassName());
    }
}
