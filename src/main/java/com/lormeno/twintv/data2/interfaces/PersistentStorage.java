package com.lormeno.twintv.data2.interfaces;

/**
 * Values kept across starts, by section and key (setting PersistentStorageInterface).
 */
public interface PersistentStorage {

    /**
     * The stored value, or null.
     */
    String get(String section, String key);

    void set(String section, String key, Object value);
}
