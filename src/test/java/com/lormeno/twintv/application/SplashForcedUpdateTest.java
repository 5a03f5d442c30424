package com.lormeno.twintv.application;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import backendstub.StandInBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J1: an installed version (1) below the stand-in's minimum leaves no way past the update offer. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: screens that other test classes leave open can't run into these tests.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashForcedUpdateTest {
    @Rule
    public StandInBackend backend = new StandInBackend("update.properties", "version.current=1\nversion.min=1",
            "version.current=2\nversion.min=2");

    @Test
    public void decliningAForcedUpdateClosesTheApp() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        SplashUpdateTest.updateDialog(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }
}
