/*
 * Stores two entries with different lifetimes, "live" for 60 s and "short" for 20 ms, then waits
 * past the short one's lifetime. After that, get, containsKey and getAll treat the expired entry
 * as absent, and getRemainingTtl returns -1 for a key never stored but 0 for an expired one.
 */
package com.lormeno.twintv.data2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/** Entries read as absent once their time to live has passed; the remaining time tells the cases apart. */
public class ContentCacheTest {

    @Test
    public void entryExpiresAfterItsTtl() throws InterruptedException {
        ContentCache cache = new ContentCache();
        cache.put("live", Boolean.TRUE, 60000);
        cache.put("short", Boolean.FALSE, 20);
        assertEquals(-1, cache.getRemainingTtl("never"));
        assertTrue(cache.getRemainingTtl("short") > 0);

        // 40 ms is twice the short entry's 20 ms lifetime.
        Thread.sleep(40);

        assertEquals(Boolean.TRUE, cache.get("live"));
        assertFalse(cache.containsKey("short"));
        assertNull(cache.get("short"));
        assertEquals(0, cache.getRemainingTtl("short"));
        assertEquals(Collections.singleton("live"), cache.getAll());
    }
}
