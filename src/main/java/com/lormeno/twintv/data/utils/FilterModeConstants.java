/*
 * Integer constants for CategoryFilter.filterMode, which defaults to PRIMARY; the class only holds
 * values.
 */
package com.lormeno.twintv.data.utils;

public final class FilterModeConstants {
    public static final int PRIMARY = 1;
    public static final int SECONDARY = 2;
    private static final int[] ALL_MODES = new int[]{PRIMARY, SECONDARY};

    protected FilterModeConstants() {
    }
}
