/*
 * Saves a playback bookmark in the background through the bookmark provider registered for the
 * content item's query.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.providers.BookmarkProvider;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

final class BookmarkTask extends BackgroundTask {
    final Player player;

    BookmarkTask(final Player player) {
        this.player = player;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        return saveBookmark(params);
    }

    /**
     * Expects params[0] as an Integer bookmark value and params[1] as the ContentItem2. Only the
     * first matching provider is used, and no provider means nothing is saved. A failure is
     * printed, and the result is always null.
     */
    private static String saveBookmark(final Object... params) {
        final int bookmark = ((Integer) params[0]).intValue();
        final ContentItem2 contentItem = (ContentItem2) params[1];

        final BookmarkProvider[] bookmarkHandlers =
                HandlerRegistry.getInstance().getBookmarkHandlers(contentItem.getQuery());
        try {
            if (bookmarkHandlers.length > 0) {
                bookmarkHandlers[0].setBookmark(contentItem, bookmark);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
