package com.lormeno.twintv.data2.model;

/**
 * A resume position stored for an item.
 */
public final class Bookmark {
    private final int position;

    public Bookmark(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }
}
