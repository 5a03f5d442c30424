package com.lormeno.twintv.data2.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Values that are valid for a time to live given in milliseconds. An expired entry reads as
 * absent, but stays until it is put again, so its remaining time reads 0 rather than -1.
 */
public class ContentCache {

    private final Map<Object, Object[]> entries = new HashMap<Object, Object[]>();

    public synchronized void put(Object key, Object value, int ttlMs) {
        entries.put(key, new Object[] { value, Long.valueOf(System.currentTimeMillis() + ttlMs) });
    }

    /** The value, or null when there is none or it has expired. */
    public synchronized Object get(Object key) {
        Object[] entry = entries.get(key);
        return entry != null && !expired(entry) ? entry[0] : null;
    }

    public synchronized boolean containsKey(Object key) {
        Object[] entry = entries.get(key);
        return entry != null && !expired(entry);
    }

    public boolean contains(Object key) {
        return containsKey(key);
    }

    /** The keys of the entries that have not expired. */
    public synchronized Set getAll() {
        Set keys = new HashSet();
        for (Iterator<Map.Entry<Object, Object[]>> it = entries.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Object, Object[]> entry = it.next();
            if (!expired(entry.getValue())) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    /** Milliseconds left, 0 once expired, -1 when nothing was put under the key. */
    public synchronized int getRemainingTtl(Object key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return -1;
        }
        return (int) Math.max(0L, ((Long) entry[1]).longValue() - System.currentTimeMillis());
    }

    private static boolean expired(Object[] entry) {
        return System.currentTimeMillis() >= ((Long) entry[1]).longValue();
    }
}
