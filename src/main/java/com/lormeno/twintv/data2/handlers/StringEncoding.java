package com.lormeno.twintv.data2.handlers;

/**
 * Layout of an offset table's data. WITH_HEADER puts one inline block of rowCount lines before
 * the data blocks.
 */
final class StringEncoding {
    static final int WITH_HEADER = 1;

    private StringEncoding() {
    }
}
