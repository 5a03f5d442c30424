/*
 * A ChannelProvider that does no work but records the channel and time range of the last
 * getCursorLoader call, so tests can check what an event query asked for. install() names it for
 * zw:events in the MediaInterface setting and clears HandlerRegistry.instance so the registry is
 * built again with it. uninstall() clears the registry again. Every other provider method returns
 * an empty list, null or its argument.
 */
package com.lormeno.twintv.data2.handlers;

import android.support.v4.content.CursorLoader;
import android.text.format.Time;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.api.ChannelProvider;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/** Test double: the events handler, named for zw:events by install(); keeps what the last event query asked. */
public class TestEventsHandler implements ChannelProvider {
    private static final TestEventsHandler instance = new TestEventsHandler();
    public String channelId;
    /**
     * Set only by getCursorLoader, and install() does not reset them.
     */
    public long from, to;

    public static TestEventsHandler getInstance() {
        return instance;
    }

    public static void install() {
        // Only channelId is cleared, so a null value means no query has run since install.
        instance.channelId = null;
        Preferences.putString("MediaInterface", "zw:events=TestEventsHandler");
        HandlerRegistry.instance = null;
    }

    /** Drops the registry built with this handler, so later tests read their own settings. */
    public static void uninstall() {
        HandlerRegistry.instance = null;
    }

    public CursorLoader getCursorLoader(String channelId, long from, long to, ArrayList genres, ArrayList others) {
        this.channelId = channelId;
        this.from = from;
        this.to = to;
        // Returns an unconfigured loader on the app context, so AppHelper's context must be set
        // before a query runs.
        return new CursorLoader(AppHelper.getAppContext());
    }

    public List getItems(ContentReference reference) { return new ArrayList(); }
    public List getKeywordSuggestions(ContentReference reference) { return new ArrayList(); }
    public void lazyLoad(ContentItem2 item) { }
    public Image getImage(ContentItem2 item, boolean fullscreen) { return null; }
    public BackgroundTask preload(BackgroundTask task, String channelId, Time time) { return task; }
}
