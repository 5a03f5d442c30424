package com.lormeno.twintv.data2.api;

import android.support.v4.content.CursorLoader;
import android.text.format.Time;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A content handler (setting MediaInterface, per content reference): answers content references
 * with items and fills in their details.
 */
public interface ChannelProvider {

    /**
     * The items the reference names; empty when it names none.
     */
    List getItems(ContentReference reference);

    List getKeywordSuggestions(ContentReference reference);

    /**
     * Fills in the details of an item that was loaded as a summary.
     */
    void lazyLoad(ContentItem2 item);

    Image getImage(ContentItem2 item, boolean fullscreen);

    /**
     * Starts loading the events of a channel around a time; returns the task doing it.
     */
    BackgroundTask preload(BackgroundTask task, String channelId, Time time);

    CursorLoader getCursorLoader(String method, long from, long to, ArrayList channels, ArrayList purpose);
}
