package com.lormeno.twintv.application;

/**
 * What the player plays: a live channel, a VOD asset, a recording, or a channel event from its
 * start (start-over) or afterwards (catch-up).
 */
public enum PlaybackMode {
    live,
    vod,
    startOver,
    catchUp,
    recording
}
