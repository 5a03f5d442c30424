package com.lormeno.twintv.data2.model;

/**
 * How a screen is laid out: its title bar and whether it shows the free disk space and the
 * filter button.
 */
public class ScreenConfiguration {
    private final String id;
    private final TitleBarStyle titleBarStyle;
    private final boolean showFreeDiskSpace;
    private final boolean filteringEnabled;

    public ScreenConfiguration(String id, TitleBarStyle titleBarStyle, boolean showFreeDiskSpace, boolean filteringEnabled) {
        this.id = id;
        this.titleBarStyle = titleBarStyle;
        this.showFreeDiskSpace = showFreeDiskSpace;
        this.filteringEnabled = filteringEnabled;
    }

    public TitleBarStyle getTitleBarStyle() {
        return titleBarStyle;
    }

    public boolean showFreeDiskSpace() {
        return showFreeDiskSpace;
    }

    public boolean isFilteringEnabled() {
        return filteringEnabled;
    }
}
