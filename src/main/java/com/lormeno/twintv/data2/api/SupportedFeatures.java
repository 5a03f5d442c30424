package com.lormeno.twintv.data2.api;

/**
 * The functions AccountProvider.isSupported is asked about. BASIC covers the household's own
 * settings such as its master PIN.
 */
public final class SupportedFeatures {
    public static final int BASIC = 0;
    public static final int FIRST_FEATURE = 1;

    private SupportedFeatures() {
    }
}
