package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.interfaces.SpeechSearchHandler;

/**
 * Test double: a speech search handler, named by install() in the setting SpeechSearchInterface
 * (the shipped settings name none, so speech search is off); its presence turns speech search on.
 */
public class TestSpeechSearchHandler implements SpeechSearchHandler {
    private static final TestSpeechSearchHandler instance = new TestSpeechSearchHandler();

    public static TestSpeechSearchHandler getInstance() {
        return instance;
    }

    public static void install() {
        Preferences.putString("SpeechSearchInterface", "TestSpeechSearchHandler");
        HandlerRegistry.instance = null;
    }

    /** Drops the registry built with this handler, so later tests read their own settings. */
    public static void uninstall() {
        HandlerRegistry.instance = null;
    }
}
