/*
 * Keeps bookmark positions for content items in a ContentCache and loads them from the IM service
 * through IViewHandler. The mode set by setMode picks how they are loaded: one bulk getBookmarks
 * request for all items, a bulk request filtered by item type, one getBookmark request per item,
 * or a mix that depends on the item's class. getBookmark loads what its mode needs and then reads
 * the cache, keyed by the item itself. setMode must run before any lookup because it creates the
 * cache; setMode and reset also drop every cached bookmark and force the next bulk fetch.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.utils.HttpClient2;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.Bookmark;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.util.ContentCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class BookmarkManager {
    /**
     * One of the BookmarkType constants that getBookmark switches on; any other value makes
     * getBookmark return null.
     */
    private int mode;
    ContentCache cache;
    final IViewHandler viewHandler;
    private Object lock;
    /**
     * Time in ms of the last bulk fetch attempt; it is set before the request is sent, so a failed
     * attempt also starts a new window.
     */
    private Long lastFetchTime;
    /**
     * Window in ms in which fetchBookmarks sends nothing; setMode sets it to zero, so the first
     * bulk lookup after it goes to the server.
     */
    private int cacheTtl;
    /**
     * One hour in ms; used as the window when the server's code is zero or the fetch throws.
     */
    private int defaultTtl;

    public BookmarkManager(IViewHandler iViewHandler) {
        this.viewHandler = iViewHandler;
        this.lock = new Object();
        this.lastFetchTime = Long.valueOf(0);
        this.cacheTtl = 0;
        this.defaultTtl = 3600000;
    }

    /**
     * Replaces the cache and zeroes the fetch window, so switching mode or calling reset discards
     * every bookmark.
     */
    public final void setMode(int i) {
        this.cache = new ContentCache();
        this.mode = i;
        this.lastFetchTime = Long.valueOf(0);
        this.cacheTtl = 0;
    }

    /**
     * Returns a new list holding only the cache's Asset keys, in the set's iteration order.
     */
    public final List getBookmarkedAssets() {
        List arrayList = new ArrayList();
        for (ContentItem2 contentItem2 : (Set<ContentItem2>) this.cache.getAll()) {
            if (contentItem2 instanceof Asset) {
                arrayList.add(contentItem2);
            }
        }
        return arrayList;
    }

    public final void reset() {
        setMode(this.mode);
    }

    public final Bookmark getBookmark(ContentItem2 contentItem2) {
        // Stays null for an unknown mode, or when the cache still has no entry after loading.
        Bookmark bookmark = null;
        IViewHandler.checkHotWorld(this.viewHandler);
        switch (this.mode) {
            case BookmarkType.ALL:
                fetchBookmarks(null);
                bookmark = (Bookmark) this.cache.get(contentItem2);
                break;
            case BookmarkType.BY_TYPE:
                // Filters by the simple name of the item's runtime class, for example
                // itemTypes=Asset for an Asset.
                fetchBookmarks(contentItem2.getClass().getSimpleName());
                bookmark = (Bookmark) this.cache.get(contentItem2);
                break;
            case BookmarkType.PER_ITEM:
                cacheBookmark(contentItem2);
                bookmark = (Bookmark) this.cache.get(contentItem2);
                break;
            // Assets go through the type-filtered bulk fetch and Recordings through the per-item
            // request; any other item gets only a cache read.
            case BookmarkType.MIXED:
                if (contentItem2 instanceof Asset) {
                    fetchBookmarks(contentItem2.getClass().getSimpleName());
                }
                if (contentItem2 instanceof Recording) {
                    cacheBookmark(contentItem2);
                }
                bookmark = (Bookmark) this.cache.get(contentItem2);
                break;
        }
        return bookmark;
    }

    private void cacheBookmark(ContentItem2 contentItem2) {
        try {
            String simpleName;
            if (!this.cache.containsKey(contentItem2.getId())) {
                String imRootOperator;
                String signRequest;
                String response;
                if (contentItem2 instanceof Recording) {
                    // Recordings send the fully qualified class name as type, while assets below
                    // send the simple name.
                    simpleName = contentItem2.getClass().getName();
                    imRootOperator = IViewHandler.getIMRootOperator(Preferences.getString("iview.im_root_http", null), "Recording");
                    signRequest = IViewHandler.appendHotCatalogParams(imRootOperator + "?ACTION=getBookmark" + HttpClient2.encodeParam("id", contentItem2.getId()) + HttpClient2.encodeParam("type", simpleName) + "&CONTENT_READ_KEY=" + this.viewHandler.contentReadKey + "&CONTENT_WRITE_KEY=" + this.viewHandler.contentWriteKey);
                    response = IViewHandler.sendSynced(this.viewHandler, signRequest);
                    // A null response caches nothing, so the next lookup asks again; a non-numeric
                    // response throws, and the exception is only printed.
                    if (response != null) {
                        // Kept for 18000 s (five hours).
                        this.cache.put(contentItem2, new Bookmark(Integer.valueOf(response)), 18000);
                    }
                }
                if (contentItem2 instanceof Asset) {
                    simpleName = contentItem2.getClass().getSimpleName();
                    imRootOperator = IViewHandler.getIMRootOperator(Preferences.getString("iview.im_root_http", null), "Bookmark");
                    signRequest = IViewHandler.appendHotCatalogParams(imRootOperator + "?ACTION=getBookmark" + HttpClient2.encodeParam("itemId", contentItem2.getId()) + HttpClient2.encodeParam("itemType", simpleName) + "&CONTENT_READ_KEY=" + this.viewHandler.contentReadKey + "&CONTENT_WRITE_KEY=" + this.viewHandler.contentWriteKey);
                    response = IViewHandler.sendSynced(this.viewHandler, signRequest);
                    if (response != null) {
                        this.cache.put(contentItem2, new Bookmark(Integer.valueOf(response)), 18000);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds both this object's monitor and lock. The window is shared by all type filters, so a
     * fetch for one type also holds back a fetch for another.
     */
    synchronized void fetchBookmarks(String str) {
        StringBuilder append;
        synchronized (this.lock) {
            // Example: with cacheTtl 3600000 and the last fetch 10 minutes ago, 600000 <= 3600000,
            // so no request is sent.
            if (System.currentTimeMillis() - this.lastFetchTime.longValue() <= ((long) this.cacheTtl)) {
            } else {
                this.lastFetchTime = Long.valueOf(System.currentTimeMillis());
                try {
                    int i;
                    int asInt;
                    String imRootOperator = IViewHandler.getIMRootOperator(Preferences.getString("iview.im_root_http", null), "Bookmark");
                    StringBuilder append2 = new StringBuilder().append(imRootOperator).append("?ACTION=getBookmarks");
                    // A null type sends no itemTypes parameter, which asks for bookmarks of every
                    // type.
                    if (str == null) {
                        append = new StringBuilder();
                    } else {
                        append = new StringBuilder().append(HttpClient2.encodeParam("itemTypes", str));
                    }
                    ImResponse parseImResponse = IViewHandler.sendRequest(this.viewHandler, IViewHandler.appendHotCatalogParams(append2.append(append.toString()).append("&CONTENT_READ_KEY=").append(this.viewHandler.contentReadKey).append("&CONTENT_WRITE_KEY=").append(this.viewHandler.contentWriteKey).toString()));
                    // The parsed result code becomes the next window in ms, and zero falls back to
                    // defaultTtl; a non-numeric code throws into the catch.
                    asInt = Integer.parseInt(parseImResponse.resultCode);
                    if (asInt == 0) {
                        i = this.defaultTtl;
                    } else {
                        i = asInt;
                    }
                    this.cacheTtl = i;
                    for (i = 0; i < parseImResponse.items.size(); i++) {
                        ImProperties imProperties = (ImProperties) parseImResponse.items.get(i);
                        // Each item becomes an entry keyed by a new Asset built from itemRef and
                        // holding its position; a bad position ends the loop, and entries already
                        // stored stay.
                        this.cache.put(new Asset(imProperties.attributes.getProperty("itemRef")), new Bookmark(Integer.valueOf(imProperties.attributes.getProperty("position")).intValue()), 18000);
                    }
                } catch (Exception e) {
                    // lastFetchTime was already updated, so after a failure the next attempt waits
                    // the full default hour.
                    this.cacheTtl = this.defaultTtl;
                    e.printStackTrace();
                }
            }
        }
    }
}
