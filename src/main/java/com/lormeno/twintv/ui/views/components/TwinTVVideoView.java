package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;

import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.lormeno.twintv.application.PlaybackMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player's video view: plays a URL in the given playback mode, optionally from a position,
 * and lists the stream's audio and subtitle tracks.
 */
public class TwinTVVideoView extends NXPVideoView2 {

    private LVMediaPlayer player = null;

    private PlaybackMode playbackMode = null;

    /**
     * Seconds to jump to once the stream is prepared; 0 plays from the start (or live).
     */
    private double pendingStartPosition = 0;

    public TwinTVVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An id for this device, the same for every call on it.
     */
    public static String getUniqueIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public final void start(String url, PlaybackMode mode) {
        startAt(url, mode, 0);
    }

    /**
     * Any earlier source is released first; playback starts when the new one is prepared.
     */
    public final void startAt(String url, PlaybackMode mode, double startPosition) {
        release();
        player = null;
        playbackMode = mode;
        pendingStartPosition = startPosition;
        setDataSource(url);
    }

    @Override
    public void onPrepared(LVMediaPlayer mp) {
        player = mp;
        super.onPrepared(mp);
        // Live streams have no position to start from.
        if (pendingStartPosition > 0 && playbackMode != PlaybackMode.live) {
            mp.seekTo((int) (pendingStartPosition * 1000));
        }
        pendingStartPosition = 0;
    }

    /**
     * The stream's audio tracks (LVAudioTrack); empty before the stream is prepared. The player's
     * tracks carry no state the flag could select on, so every track is listed.
     */
    public final List getAudioTracks(boolean includeDisabled) {
        List tracks = new ArrayList();
        if (player != null && player.getAudioTracks() != null) {
            tracks.addAll(Arrays.asList(player.getAudioTracks()));
        }
        return tracks;
    }

    public final List getSubtitleTracks() {
        List tracks = new ArrayList();
        if (player != null && player.getSubtitleTracks() != null) {
            tracks.addAll(Arrays.asList(player.getSubtitleTracks()));
        }
        return tracks;
    }
}
