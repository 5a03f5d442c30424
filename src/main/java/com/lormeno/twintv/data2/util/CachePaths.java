package com.lormeno.twintv.data2.util;

/**
 * Folders under the app's cache directory.
 */
public final class CachePaths {

    /** Where the guide's offset tables are kept. */
    public static final String SUBDIRECTORY = "epg";

    private CachePaths() {
    }
}
