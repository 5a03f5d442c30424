package com.lormeno.twintv.ui.views.items;

/**
 * View modes of an EpgChannelView, passed to bindChannel: a channel row header, a day column
 * header, or a cell of the channel grid.
 */
public final class EpgChannelStyle {
    public static final int DEFAULT = 0;
    public static final int COLUMN = 1;
    public static final int grid = 2;

    private EpgChannelStyle() {
    }
}
