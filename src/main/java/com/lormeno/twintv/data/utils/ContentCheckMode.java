/*
 * Integer modes for AppHelper.canAccessContent: browsing resource only, or browsing and playback
 * together.
 */
package com.lormeno.twintv.data.utils;

public final class ContentCheckMode {
    public static final int BROWSING_ONLY = 1;
    public static final int BROWSING_AND_PLAYBACK = 2;
    private static final int[] ALL_MODES = new int[]{BROWSING_ONLY, BROWSING_AND_PLAYBACK};

    protected ContentCheckMode() {
    }
}
