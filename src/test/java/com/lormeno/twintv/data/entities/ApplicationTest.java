/*
 * Checks the configuration that the static `Application` getters reach through the current
 * session: UI texts, language and genre names, language choice on load, and login mode.
 * `configure` builds a configuration, attaches it to a new session and fills two texts. Each test
 * then reads it through those static getters.
 */
package com.lormeno.twintv.data.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

import com.lormeno.twintv.data2.model.LoginMode;

/** The configuration reached through the session: UI texts, language names and the language rule. */
public class ApplicationTest {

    /**
     * `ContentItemTest` shows that a new `Session` becomes the instance, so the static getters
     * read this configuration. The text array is indexed by `TextKey` ordinal, and every entry
     * except these two stays null.
     */
    static Application configure() {
        Application config = new Application();
        new Session().setConfig(config);
        String[] texts = new String[TextKey.values().length];
        texts[TextKey.genOk.ordinal()] = "OK";
        texts[TextKey.settingsLanguageNld.ordinal()] = "Nederlands";
        config.setScreenLanguageTexts(texts);
        return config;
    }

    @Test
    public void textsComeFromTheCurrentSessionByKeyWithTheKeyNameAsFallback() {
        configure();
        assertEquals("OK", Application.getString(TextKey.genOk));
        // `genClose` has no text, so the key's name is returned.
        assertEquals("genClose", Application.getString(TextKey.genClose));
    }

    @Test
    public void languageNamesUseTheThreeLetterKey() {
        configure();
        // The two-letter code `nl` reaches the same name as `nld`, the key of
        // `settingsLanguageNld`.
        assertEquals("Nederlands", Application.getLanguageString("nl"));
        assertEquals("Nederlands", Application.getLanguageString("nld"));
        // An unknown code comes back as given.
        assertEquals("xx", Application.getLanguageString("xx"));
    }

    @Test
    public void genresTakeTheTitleOfTheCategoryListingThem() {
        Application config = configure();
        config.setCategories(Arrays.asList(new ItemGroup("c1", null, null, "Sport", Arrays.asList("4", "40"))));
        assertEquals("Sport", Application.getGenreString("40"));
        // Genre 12 is listed by no category, so its id is returned.
        assertEquals("12", Application.getGenreString("12"));
    }

    @Test
    public void loadTakesTheOnlySupportedLanguageForAnUnsupportedOne() {
        Application config = configure();
        config.setLanguages(Arrays.asList("en"));
        config.setLanguage("fr");
        config.setDefaultLanguage("de");
        // Neither the chosen `fr` nor the default `de` is supported, so load falls back to `en`,
        // the only listed language.
        config.load();
        assertEquals("en", config.getLanguage());
    }

    @Test
    public void authenticateModeNamesALoginMode() {
        Application config = configure();
        config.setAuthenticateMode("pairingCode");
        assertSame(LoginMode.pairingCode, config.getLoginMode());
        config.setAuthenticateMode("unknown");
        // A mode name that matches no `LoginMode` gives null.
        assertNull(config.getLoginMode());
    }
}
