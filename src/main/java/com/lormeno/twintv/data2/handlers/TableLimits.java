package com.lormeno.twintv.data2.handlers;

/**
 * Encodings of the guide's offset tables. The service table carries a header block.
 */
final class TableLimits {
    static final int vodTime = StringEncoding.WITH_HEADER;

    private TableLimits() {
    }
}
