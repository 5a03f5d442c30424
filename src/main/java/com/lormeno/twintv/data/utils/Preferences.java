/*
 * Reads a setting in three layers: a value stored in the private "twintv" shared-preferences file,
 * else the key from the asset properties loaded once, else the caller's default. Every named
 * getter funnels into getString and every named setter into setValue, so changing lookup or
 * storage there changes all the aliases at once.
 */
package com.lormeno.twintv.data.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings ("twintv.cfg"): the defaults ship in assets/preferences.properties, values the
 * app stores go to SharedPreferences and win over the defaults. Every reader below reads the same
 * keys and every writer writes them; a null value removes the stored one.
 */
public final class Preferences {

    private static final String DEFAULTS_ASSET = "preferences.properties";
    private static final String STORE_NAME = "twintv";

    /**
     * Null until the first read; defaults() fills it once and keeps it for the life of the
     * process.
     */
    private static Properties defaults;

    private Preferences() {
    }

    private static SharedPreferences store() {
        return AppHelper.getAppContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first reads on different threads load the asset only once. A failed
     * open or load is printed and leaves an empty or partly filled Properties cached, so later
     * reads fall back to the caller's default without retrying.
     */
    private static synchronized Properties defaults() {
        if (defaults == null) {
            Properties properties = new Properties();
            try {
                InputStream in = AppHelper.getAppContext().getAssets().open(DEFAULTS_ASSET);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            defaults = properties;
        }
        return defaults;
    }

    public static String getString(String key, String defaultValue) {
        // Null marks "nothing stored". For example, a stored "5" wins over an asset "3". With
        // nothing stored and the key absent from the asset, defaultValue is returned, and that may
        // be null.
        String stored = store().getString(key, null);
        return stored != null ? stored : defaults().getProperty(key, defaultValue);
    }

    public static String getConfigValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String getSetting(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String getValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String getStoredString(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    /** The value InterfaceHandle takes: a setting without a code default. */
    public static String getConfig(String key) {
        return getString(key, null);
    }

    public static void setValue(String key, String value) {
        if (value == null) {
            // Removing the stored value lets the asset default show through again rather than
            // clearing the setting. apply writes to disk later, but reads see the change at once.
            store().edit().remove(key).apply();
        } else {
            store().edit().putString(key, value).apply();
        }
    }

    public static void put(String key, String value) {
        setValue(key, value);
    }

    public static void putString(String key, String value) {
        setValue(key, value);
    }

    public static void storeString(String key, String value) {
        setValue(key, value);
    }

    public static void logEvent(String key, String value) {
        setValue(key, value);
    }
}
