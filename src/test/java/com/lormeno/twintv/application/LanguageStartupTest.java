/*
 * Walks the first start with two languages on offer: Splash opens language selection, row 1 is
 * tapped and confirmed, and the result is handed back to Splash. Splash then restarts itself, and
 * the new Splash goes on to Login with the chosen language kept.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backendstub.StandInBackend;

import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J2: with several languages the first start asks for one, and a fresh startup runs in it. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: screens that other test classes leave open can't run into these tests.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageStartupTest {
    /**
     * For server.properties and operator.xml, the rule is given the en-only language setting
     * followed by the en,nl one.
     */
    @Rule
    public StandInBackend backend = new StandInBackend(
        "server.properties", "languages.supported=en", "languages.supported=en,nl",
        "operator.xml", "supportedLanguages=\"en\"", "supportedLanguages=\"en,nl\"");

    @Test
    public void chosenLanguageIsKeptByTheRestartedStartup() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent choice = SplashTest.nextStarted(splash);
        assertEquals(LanguageSelection.class.getName(), choice.getComponent().getClassName());
        LanguageSelection screen = Robolectric.buildActivity(LanguageSelection.class, choice).setup().get();
        // In the order en,nl, row 1 is "nl".
        screen.languageContainer.getChildAt(1).performClick();
        screen.okButton.performClick();
        // Robolectric does not pass a result between separately built activities, so the screen's
        // result code and intent are handed to Splash by hand.
        shadowOf(splash).receiveResult(choice, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        Intent restart = SplashTest.nextStarted(splash);
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        // The fresh Splash is built from the restart intent, so anything that intent carries
        // reaches the new startup.
        Splash fresh = Robolectric.buildActivity(Splash.class, restart).setup().get();
        // This Splash goes on to Login and does not ask for a language again.
        assertEquals(Login.class.getName(), SplashTest.nextStarted(fresh).getComponent().getClassName());
        assertEquals("nl", Session.getInstance().getConfig().getLanguage());
        assertEquals("nl", Preferences.getString("language", null));
    }
}
