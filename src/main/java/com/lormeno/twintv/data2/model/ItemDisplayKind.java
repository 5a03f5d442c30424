package com.lormeno.twintv.data2.model;

/**
 * The states of a recording. They count from 1, so state - 1 indexes an array of the three.
 */
public final class ItemDisplayKind {
    public static final int PLANNED = 1;
    public static final int IN_PROGRESS = 2;
    public static final int COMPLETED = 3;

    private ItemDisplayKind() {
    }
}
