package com.lormeno.twintv.data.entities;

/**
 * The image an item view shows for one layout slot and size. Views may replace imageUrl.
 */
public final class EventWindow {
    public String imageUrl;
    public final boolean cacheable;

    public EventWindow(String imageUrl, boolean cacheable) {
        this.imageUrl = imageUrl;
        this.cacheable = cacheable;
    }
}
