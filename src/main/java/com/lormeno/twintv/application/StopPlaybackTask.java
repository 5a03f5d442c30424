/*
 * Logs and ends playback of an item in the background through the first logging and licensing
 * handlers, using Player.pendingSource as the source.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

final class StopPlaybackTask extends BackgroundTask {
    final Player player;

    StopPlaybackTask(Player player) {
        super();
        this.player = player;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return stopPlaybackAndLog((ContentItem2[]) params);
    }

    private static String stopPlaybackAndLog(ContentItem2... contents) {
        ContentItem2 content = contents[0];
        HandlerRegistry registry = HandlerRegistry.getInstance();
        // The stop is logged before licensing is told, so a licensing failure, which is only
        // printed, still leaves the stop logged.
        registry.getLoggingHandlers()[0].logPlayStop(Player.pendingSource, content);
        try {
            registry.getLicensingHandlers()[0].stopPlayback(content);
        } catch (HandlerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
