/*
 * Checks the order in which `Preferences` resolves a key: a stored value first, then the shipped
 * default, then the caller's default. It writes through three setters and reads through three
 * getters that share one store.
 */
package com.lormeno.twintv.data.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A stored value wins over the shipped default, which wins over the caller's default. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Before
    public void setContext() {
        // `Preferences` reads through the helper's application context, so it is set before each
        // test.
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedValueOverridesShippedDefault() {
        // Nothing is stored yet, so the shipped value "operator" is returned.
        assertEquals("operator", Preferences.getConfigValue("iview.modelrootinstance_operator", null));
        assertEquals("2", Preferences.getString("epg.days", "2"));

        Preferences.setValue("iview.modelrootinstance_operator", "other");
        Preferences.put("epg.days", "5");
        assertEquals("other", Preferences.getConfigValue("iview.modelrootinstance_operator", null));
        // A value stored with `put` is read by `getSetting`, so the setters and getters share one
        // store.
        assertEquals("5", Preferences.getSetting("epg.days", "2"));

        // Storing null removes the stored value, and the shipped default shows through again.
        Preferences.storeString("iview.modelrootinstance_operator", null);
        assertEquals("operator", Preferences.getString("iview.modelrootinstance_operator", null));
    }
}
