package com.lormeno.twintv.data2.model;

/**
 * Where a reminder stands against now: FORWARD for an event still to start, BACKWARD for one
 * that has started.
 */
public final class ItemLayoutType {
    public static final int FORWARD = 1;
    public static final int BACKWARD = 2;

    private ItemLayoutType() {
    }
}
