/*
 * A FrameLayout that plays a URI on an LVSurfaceView under a buffering overlay, and implements the
 * player's listener interfaces itself. setDataSource builds the surface and overlay and registers
 * the surface callback, so all child views are null before it is called. On the first
 * surfaceCreated the player is created and configured, given the source and prepared
 * asynchronously; onPrepared starts playback immediately. release frees the player and removes
 * every child view, so setDataSource must be called again before any further playback.
 * playbackListener receives creation failures, errors, bitrate changes and completion.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drataza.LVSurfaceView;
import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.lormeno.twintv.data.utils.Preferences;

import java.io.IOException;

public class NXPVideoView2 extends FrameLayout implements
    SurfaceHolder.Callback,
    LVMediaPlayer.OnBufferingUpdateListener,
    LVMediaPlayer.OnCompletionListener,
    LVMediaPlayer.OnErrorListener,
    LVMediaPlayer.OnInfoListener,
    LVMediaPlayer.OnPreparedListener,
    LVMediaPlayer.OnVideoSizeChangedListener {

    private String logTag = "NXPVideoView2";

    private LVSurfaceView surfaceView = null;

    private FrameLayout loadingContainer = null;
    private ProgressBar progressBar = null;
    private TextView bufferingText = null;

    private SurfaceHolder surfaceHolder = null;

    private LVMediaPlayer mediaPlayer = null;
    private PlaybackListener playbackListener = null;

    private Uri sourceUri = null;

    /**
     * A value of -1 means the duration has not been read; setDataSource resets it.
     */
    private int cachedDuration;

    /**
     * Wall-clock milliseconds of the first onPrepared since setDataSource, which sets it back to
     * 0.
     */
    private long startTime;

    /**
     * Builds no children; the surface and overlay appear only in setDataSource.
     */
    public NXPVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // SurfaceHolder.Callback
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // On FROYO and older, a width that is not a multiple of 32 is narrowed through the layout
        // params and the height is kept.
        Log.v(logTag, "surfaceChanged: [" + width
            + "x" + height + "]");
        Log.v(logTag, "dimension: " + surfaceView.getWidth() + "x" + surfaceView.getHeight());

        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            // videoSurface needs to have width multiple of 32
            int width32 = (width & ~0x1f);
            if (width != width32) {
                if (surfaceView != null) {
                    ViewGroup.LayoutParams layout = surfaceView.getLayoutParams();
                    layout.height = height;
                    layout.width = width32;
                    surfaceView.setLayoutParams(layout);
                    Log.d(logTag, "surfaceChanged updated to " + width32 + "x" + height);
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(logTag, "surfaceCreated - " + holder.getSurface() + " & " + surfaceHolder);
        // A null holder means this is the first creation since construction or since
        // surfaceDestroyed. In that case the player is created if needed, configured, given the
        // source and prepared; otherwise it is only pointed at the new surface.
        if (this.surfaceHolder == null) {
            this.surfaceHolder = holder;

            Log.v(logTag, ">>createMediaPlayer");
            if (mediaPlayer == null) {
                Log.v(logTag, "createMediaPlayer - LVMediaPlayer is null => create it");
                try {
                    // Uses the application context. On failure mediaPlayer stays null, the
                    // listener is told, and the null checks below only log.
                    mediaPlayer = new LVMediaPlayer(getContext().getApplicationContext());
                } catch (IllegalStateException ise) {
                    Log.v(logTag, "createMediaPlayer - rooted?");
                    if (playbackListener != null) { // problem on rooted device crash the app
                        playbackListener.onPlayerCreationFailed();
                    }
                }
            }

            if (mediaPlayer == null) {
                Log.e(logTag, "createMediaPlayer - Error, impossible to create LVMediaPlayer; your device might by rooted !");
            } else {
                mediaPlayer.setVideoView(surfaceView);

                // Setup Verimatrix parameters
                if (Boolean.parseBoolean(Preferences.getString("vmx.enabled", "false"))) {
                    final String vmxBootAddr = Preferences.getString("vmx.boot_address", null);
                    mediaPlayer.setVerimatrixBootAddress(vmxBootAddr);
                    final String vmxCompanyName = Preferences.getString("vmx.company_name", null);
                    mediaPlayer.setVerimatrixCompanyName(vmxCompanyName);
                }

                mediaPlayer.setHttpStreamingTypicalBitrate(512000);

                // Every callback lands in this class's own methods further down.
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnCompletionListener(this);

                mediaPlayer.setScreenOnWhilePlaying(true);

                mediaPlayer.forceMultithreadDecoding(false);

                // Show the progress bar
                loadingContainer.setVisibility(VISIBLE);

                Log.v(logTag, "<<createMediaPlayer");
            }

            if (mediaPlayer == null) {
                Log.e(logTag, "surfaceCreated - ERROR: null LVMediaPlayer ");
            } else {
                // The surface's lifecycle is started before the source is set, so the player has a
                // running view to render into.
                surfaceView.onCreate();
                surfaceView.onResume();

                try {
                    Log.v(logTag, "surfaceCreated - Setting data source: " + sourceUri);
                    mediaPlayer.setDataSource(getContext(), sourceUri);
                    mediaPlayer.setVideoView(surfaceView);
                    // Failures here are printed, the overlay is hidden and playbackListener is
                    // told.
                    mediaPlayer.prepareAsync();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    onSourceFailed();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    onSourceFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    onSourceFailed();
                }
            }
        } else {
            // Reached when a holder is still stored, meaning surfaceCreated arrived again without
            // surfaceDestroyed in between.
            this.surfaceHolder = holder;
            mediaPlayer.setVideoView(surfaceView);
        }
    }

    /**
     * Hides the overlay and reports MEDIA_ERROR_UNKNOWN with extra 0, so callers see these open
     * failures as ordinary player errors.
     */
    private void onSourceFailed() {
        loadingContainer.setVisibility(GONE);
        if (playbackListener != null) {
            playbackListener.onPlaybackError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder sends the next surfaceCreated down the full branch again, which
        // keeps the existing player but sets its source and prepares it anew.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setVideoView(null);
        }
        if (surfaceView != null) {
            surfaceView.onDestroy();
        }
    }

    // LVMediaPlayer.OnInfoListener
    @Override
    public boolean onInfo(LVMediaPlayer mp, int what, int extra) {
        Log.v(logTag, "onInfo - start");

        // For info code 1000 the player's alternate HTTP bitrate is read, and the listener is
        // called only when it differs from lastBitrate. Because lastBitrate starts at -1, the
        // first reading is always reported.
        if (what == 1000) {
            Log.d(logTag, "bitrate=" + mediaPlayer.getHttpStreamingAlternateBitrate());
            // Inform parent component of the streaming bitrate used
            if (playbackListener != null) {
                int currentBitrate = mediaPlayer.getHttpStreamingAlternateBitrate();
                if (currentBitrate != lastBitrate) {
                    playbackListener.onBitrateChanged(currentBitrate);
                    lastBitrate = currentBitrate;
                }
            }
        }

        return true;
    }

    /**
     * The last bitrate passed to onBitrateChanged; setDataSource resets it to -1.
     */
    int lastBitrate = -1;

    // LVMediaPlayer.OnPreparedListener
    @Override
    public void onPrepared(LVMediaPlayer player) {
        Log.v(logTag, "onPrepared");
        mediaPlayer.getDuration();
        // Forces the native mode to 0, so the next toggleDisplayMode switches to 2 even though the
        // field starts at 2.
        displayMode = 0;
        mediaPlayer.changeDisplayMode(displayMode);

        // Playback starts as soon as preparation ends; no outside start() call is needed.
        mediaPlayer.start();

        // Store the start time only once
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        Log.i(logTag, "onPrepared - Video Width: " + videoWidth + "; Video Height: " + videoHeight);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Log.i(logTag, "onPrepared - setAudioStreamType: STREAM_MUSIC");
        mediaPlayer.setVolume(1, 1);

        mediaPlayer.setLooping(false);
    }

    // LVMediaPlayer.OnErrorListener
    @Override
    public boolean onError(LVMediaPlayer mediaPlayer, int what, int extra) {
        if (playbackListener != null) {
            playbackListener.onPlaybackError(what, extra);
        }
        return false;
    }

    @Override
    public void onCompletion(LVMediaPlayer mediaPlayer) {
        if (playbackListener != null) {
            playbackListener.onPlaybackCompleted();
        }
    }

    @Override
    public void onVideoSizeChanged(LVMediaPlayer mp, int width, int height) {
        Log.v(logTag, "onVideoSizeChanged: " + width + "x" + height);
    }

    @Override
    public void onBufferingUpdate(LVMediaPlayer mp, int percent) {
        Log.i(logTag, "onBufferingUpdate - start");
        // For example, 40 keeps the overlay visible showing "40%", and 100 hides it; the label is
        // updated in both cases.
        if (100 == percent) {
            loadingContainer.setVisibility(GONE);
        } else {
            if (loadingContainer.getVisibility() != VISIBLE) {
                loadingContainer.setVisibility(VISIBLE);
            }
        }
        bufferingText.setText(percent + "%");
    }

    // Public methods
    public final void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * Each call parses the URI, resets the per-source counters and adds a new surface and overlay;
     * release() is what removes them. Both overlay children are centered, so the text sits over
     * the spinner.
     */
    public final void setDataSource(String url) {
        sourceUri = Uri.parse(url);

        cachedDuration = -1;
        startTime = 0;
        lastBitrate = -1;

        surfaceView = new LVSurfaceView(getContext(), null);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(surfaceView, lp);

        loadingContainer = new FrameLayout(getContext());

        progressBar = new ProgressBar(getContext());
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);

        loadingContainer.addView(progressBar);

        bufferingText = new TextView(getContext());
        bufferingText.setText("   ");
        final FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER;
        bufferingText.setLayoutParams(layoutParams2);

        loadingContainer.addView(bufferingText);

        // request the container to fill the parent
        final FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams3.gravity = Gravity.CENTER;
        loadingContainer.setLayoutParams(layoutParams3);
        addView(loadingContainer, layoutParams3);

        loadingContainer.setVisibility(VISIBLE);

        // Playback begins only after this registration, when the platform creates the surface and
        // calls surfaceCreated.
        surfaceView.getHolder().addCallback(this);

        if (surfaceView != null) {
            surfaceView.onResume();
        }
    }

    public final synchronized int getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * The duration is cached only while playing, so before playback this returns -1.
     */
    public final synchronized int getDuration() {
        if (cachedDuration == -1 && isPlaying()) {
            cachedDuration = mediaPlayer.getDuration();
        }
        return cachedDuration;
    }

    /**
     * A seek is ignored unless the player is playing, for example while preparing or paused.
     */
    public final synchronized void seekTo(int msec) {
        if (isPlaying()) {
            mediaPlayer.seekTo(msec);
        }
    }

    public final synchronized boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public final synchronized long getStartTime() {
        return startTime;
    }

    /**
     * Turns off screen-on, releases the player and logs how long that took, then pauses the
     * surface and removes all child views. Afterwards position is 0, and start and pause do
     * nothing.
     */
    public final void release() {
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(false);

            long timeMesure = System.currentTimeMillis();
            Log.d(logTag, ">>release");
            mediaPlayer.release();
            Log.d(logTag, "<<release took " + (System.currentTimeMillis() - timeMesure) + " ms.");
            mediaPlayer = null;
        }

        if (surfaceView != null) {
            surfaceView.onPause();
        }
        removeAllViews();
    }

    public final void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public final void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    // native display modes: 0 = fit, 2 = cropped
    private int displayMode = 2;

    /**
     * Switches between 0 and 2; any other value is left as it is. The new mode is sent to the
     * player only if one exists.
     */
    public final void toggleDisplayMode() {
        if (displayMode == 0) {
            displayMode = 2;
        } else if (displayMode == 2) {
            displayMode = 0;
        }

        if (mediaPlayer != null) {
            mediaPlayer.changeDisplayMode(displayMode);
        }
    }

    public static void initialize() {}
}
