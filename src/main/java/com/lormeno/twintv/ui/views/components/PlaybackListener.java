package com.lormeno.twintv.ui.views.components;

/**
 * Receives what a video view reports about its player: creation failure, bitrate changes, errors
 * and the end of the stream.
 */
public interface PlaybackListener {
    void onPlayerCreationFailed();

    void onBitrateChanged(int bitrate);

    /**
     * The player's error: its main and its detailed code, as LVMediaPlayer reports them.
     */
    void onPlaybackError(int what, int extra);

    void onPlaybackCompleted();
}
