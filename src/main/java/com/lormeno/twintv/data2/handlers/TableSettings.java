package com.lormeno.twintv.data2.handlers;

/**
 * Caching modes of an offset table. Only CACHED precomputes the line offsets of every block.
 */
final class TableSettings {
    static final int epgTime = 0;
    static final int CACHED = 1;

    private TableSettings() {
    }
}
