package com.lormeno.twintv.ui.views.components;

/**
 * Receives what a video view reports about its player: creation failure, bitrate changes, errors
 * and the end of the stream.
 */
public interface PlaybackListener {
    void onPlayerCreationFailed();

    void onBitrateChanged(int bitrate);

    void onPlaybackError();

    void onPlaybackCompleted();
}
