package com.lormeno.twintv.data2.util;

import com.lormeno.twintv.data.entities.ContentItem2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Values that are valid for a time to live given in milliseconds, or in seconds for an entry keyed
 * by a content item (a bookmark). An expired entry reads as absent, but stays until it is put
 * again, so its remaining time reads 0 rather than -1.
 */
public class ContentCache {

    private final Map<Object, Object[]> entries = new HashMap<Object, Object[]>();

    public synchronized void put(Object key, Object value, int ttlMs) {
        entries.put(key, new Object[] { value, Long.valueOf(System.currentTimeMillis() + ttlMs) });
    }

    /**
     * A content item's entry (its bookmark) takes its time to live in seconds, as its callers give
     * it (18000, 5*60*60: five hours), so it lasts until the next bulk fetch, which waits the reply's
     * cache time in ms (or an hour). Licence and product ids keep milliseconds.
     */
    public synchronized void put(ContentItem2 key, Object value, int ttlSeconds) {
        entries.put(key, new Object[] { value, Long.valueOf(System.currentTimeMillis() + 1000L * ttlSeconds) });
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
