package com.lormeno.twintv.data.entities;

/**
 * Image kinds, passed as the layout index of an item view. DETAILS makes the view load the item's
 * details before its image.
 */
public final class ImageType {
    public static final int DEFAULT = 0;
    public static final int ICON = 1;
    public static final int LARGE = 2;
    public static final int WIDE = 3;
    public static final int DETAILS = 4;
    public static final int PROGRAM = 5;

    private ImageType() {
    }
}
