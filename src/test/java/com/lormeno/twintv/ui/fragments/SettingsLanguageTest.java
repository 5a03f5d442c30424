/*
 * Opens the language settings page for an operator configured with English and Dutch, chooses
 * Dutch and confirms. It then follows the restart through Splash to check the session's language.
 */
package com.lormeno.twintv.ui.fragments;

import static com.lormeno.twintv.ui.fragments.SettingsPagesTest.await;
import static com.lormeno.twintv.ui.fragments.SettingsPagesTest.page;
import static com.lormeno.twintv.ui.fragments.SettingsPagesTest.started;
import static com.lormeno.twintv.ui.fragments.SettingsPagesTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.SettingsLanguageSelection;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.Preferences;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J23: the language page of an operator with two languages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SettingsLanguageTest {
    /**
     * Dutch is added to both the server's and the operator's supported languages; the menu test in
     * SettingsPagesTest shows the languages entry is hidden while only one language is supported.
     */
    @Rule public StandInBackend backend = new StandInBackend("server.properties", "languages.supported=en", "languages.supported=en,nl",
            "operator.xml", "supportedLanguages=\"en\"", "supportedLanguages=\"en,nl\"");

    @Test
    public void choosingAnotherLanguageRestartsTheAppInIt() throws Exception {
        // Starting from English makes choosing Dutch a real change.
        Preferences.put("language", "en"); // chosen at the first start
        backend.login();
        final SettingsLanguageSelection languages = page(0, SettingsLanguageSelection.class);
        // The row's label is the language's display name, Dutch, for the code nl.
        withText(languages.findViewById(R.id.page_languages), "Dutch").performClick();
        languages.findViewById(R.id.page_ok).performClick();

        // The language page restarts the app at Splash. Waiting until Splash starts its own next
        // activity gives it time to apply the chosen language to the session config.
        final Splash splash = started(languages, Splash.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        assertEquals("nl", Session.getInstance().getConfig().getLanguage());
    }
}
