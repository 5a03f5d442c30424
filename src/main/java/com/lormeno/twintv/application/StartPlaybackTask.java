/*
 * Resolves a playback URL in doInBackground and then starts the video view in onPostExecute.
 * resolveUrl takes the URL from the channel or from updateMenuList, logs and licenses the start,
 * and reports failures to the UI. onPostExecute starts the stream only if the result still
 * applies. The started flag links the two halves, so a start logged in the background is matched
 * by a StopPlaybackTask if the player closed in the meantime.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

final class StartPlaybackTask extends BackgroundTask {
    final Player player;
    final ContentItem2 item;
    final double startPosition;
    // Set once the start is logged and licensed: a player closed since then logs the stop.
    private volatile boolean started;

    StartPlaybackTask(Player player, ContentItem2 item, double startPosition) {
        super();
        this.player = player;
        this.item = item;
        this.startPosition = startPosition;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The task must be started with at least one item, and only the first is used.
        return resolveUrl((ContentItem2[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        String string = (String) result;
        // newItem is true when the player moved on to another item while the URL was resolving.
        boolean newItem = !this.item.equals(this.player.getCurrentItem());
        if (string != null) {
            // A null result, from a failure or a missing URL, does nothing at all and leaves the
            // page layout as it was.
            string = string.trim();
            // If the user paused, the item changed or the player closed, the URL is dropped and
            // seeking is cleared.
            if (this.player.pausedByUser || newItem || this.player.isFinishing()) {
                this.player.seeking = false;
                if (this.started && this.player.isFinishing()) {
                    new StopPlaybackTask(this.player).start(true, new ContentItem2[] { this.item });
                }
            } else {
                // A positive start position, such as 30.0, uses startAt; zero or a negative value
                // starts from the beginning.
                if (this.startPosition > 0.0d) {
                    this.player.videoView.startAt(string, this.player.playbackMode, this.startPosition);
                } else {
                    this.player.videoView.start(string, this.player.playbackMode);
                }
                this.player.handler.post(this.player.stopPlaybackRunnable);
                this.player.seeking = true;
            }
            this.player.pageLayout.setVisibility(0);
        }
    }

    private String resolveUrl(ContentItem2... contents) {
        ContentItem2 content = contents[0];
        String url;
        try {
            if (content instanceof Channel) {
                url = Player.access$4600((Channel) content);
                url = Player.access$4500(this.player, url, "url.post.regex", "url.post.replace");
            } else {
                url = this.player.updateMenuList();
            }
            // Start is logged and licensed only when a URL exists, the user has not paused and the
            // player is still open.
            if (!(url == null || this.player.pausedByUser || this.player.isFinishing())) {
                HandlerRegistry registry = HandlerRegistry.getInstance();
                registry.getLoggingHandlers()[0].logPlayStart(Player.pendingSource, content, 0);
                registry.getLicensingHandlers()[0].startPlayback(content);
                this.started = true;
            }
            if (this.player.supportsSeek && url == null) {
                // With seek support, a missing URL is also reported to the UI as a
                // HandlerException with message "EASP".
                TwinTVBaseActivity.postResultToUi(new HandlerException("EASP"));
            }
            return url;
        } catch (HandlerException e) {
            e.printStackTrace();
            TwinTVBaseActivity.postResultToUi(e);
            return null;
        }
    }
}
