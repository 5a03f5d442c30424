package com.lormeno.twintv.data2.handlers;

/**
 * Where LicenseManager gets rights from. NONE grants everything without a lookup.
 */
final class LicenseMode {
    static final int NONE = 0;
    static final int SUBSCRIBER = 1;
    static final int SUBSCRIBER_LIST = 2;
    static final int PER_ITEM = 3;
    static final int PER_PRODUCT = 4;

    private LicenseMode() {
    }
}
