package com.lormeno.twintv.data2.handlers;

/**
 * How BookmarkManager fetches bookmarks: all at once, all of one item type, one per item, or bulk
 * for assets and one per recording.
 */
final class BookmarkType {
    static final int ALL = 0;
    static final int BY_TYPE = 1;
    static final int PER_ITEM = 2;
    static final int MIXED = 3;

    private BookmarkType() {
    }
}
