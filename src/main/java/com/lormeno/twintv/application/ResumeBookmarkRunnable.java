/*
 * Unmutes the player and, when the screen's action is RESUME, sets the start position from the
 * item's bookmark. It then moves to that position unless a seek is already running.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.providers.BookmarkProvider;

final class ResumeBookmarkRunnable implements Runnable {
    final Player player;

    ResumeBookmarkRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        int bookmark = -1;
        this.player.setMuted(false);
        HandlerRegistry.getInstance().getPersistentStorageHandlers();
        if (this.player.getCurrentScreen().getAction() != null && KeyAction.RESUME == this.player.getCurrentScreen().getAction().getCommand()) {
            ContentItem2 item = Player.access$8400(this.player);
            BookmarkProvider bookmarkSource = HandlerRegistry.getInstance().getBookmarkHandlers(item.getQuery())[0];
            try {
                // A lookup failure is printed and leaves bookmark at -1, which, like a missing
                // bookmark, sets the start to 0; a bookmark of 120 sets startPosition to 120.
                bookmark = bookmarkSource.getBookmark(item);
            } catch (HandlerException e) {
                e.printStackTrace();
            }
            if (bookmark != -1) {
                this.player.startPosition = bookmark;
            } else {
                this.player.startPosition = 0;
            }
        }
        // Without the RESUME action, startPosition keeps whatever value it already had.
        if (!this.player.seeking) {
            Player.access$4700(this.player, this.player.startPosition);
        }
    }
}
