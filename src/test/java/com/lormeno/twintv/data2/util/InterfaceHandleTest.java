/*
 * Builds an InterfaceHandle from semicolon-separated "prefix=handlers" entries, with the handlers
 * separated by commas. "zw:events/12" does not start with "zw:events?keywords", so it falls
 * through to the second entry, and "zw:channels" reaches the empty prefix.
 */
package com.lormeno.twintv.data2.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The first matching uri prefix names the handlers; the empty prefix catches the rest. */
public class InterfaceHandleTest {

    @Test
    public void firstMatchingPrefixWins() {
        InterfaceHandle handle = new InterfaceHandle("zw:events?keywords=IViewHandler;zw:events=GuideCompilerHandler,XRoadMediaHandler;=IViewHandler");
        assertArrayEquals(new String[] { "IViewHandler" }, handle.getHandlerNames("zw:events?keywords:news"));
        assertArrayEquals(new String[] { "GuideCompilerHandler", "XRoadMediaHandler" }, handle.getHandlerNames("zw:events/12"));
        assertArrayEquals(new String[] { "IViewHandler" }, handle.getHandlerNames("zw:channels"));
        // With no empty-prefix entry, a uri that matches nothing gets an empty array, not null.
        assertArrayEquals(new String[0], new InterfaceHandle("zw:events=A").getHandlerNames("zw:channels"));
    }
}
