/*
 * A RelativeLayout that shows an LVSurfaceView under a loading overlay (a spinner with a percent
 * label) and drives an LVMediaPlayer through the MediaController.MediaPlayerControl contract. The
 * constructor posts surface creation to the main handler. Once the surface exists, its callback
 * calls openVideo, provided a URL is set; openVideo replaces any old player, wires the listeners
 * and starts asynchronous preparation. playerState records what the player has reached and
 * targetState what start or pause asked for; the prepared listener reconciles the two by applying
 * a deferred seek and starting playback when targetState is STATE_PLAYING. Buffering updates drive
 * the overlay, and size changes resize the surface and re-measure the view to the video's aspect
 * ratio.
 */
package com.lormeno.twintv.ui.views.components;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataza.LVSurfaceView;
import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.common.SettingsStore;

import java.io.IOException;

public class NXPVideoView extends RelativeLayout implements MediaController.MediaPlayerControl
{
    /**
     * Created in the static initializer with the no-argument constructor, so it is bound to the
     * looper of the thread that first loads this class; it only carries the deferred surface
     * setup.
     */
    public static final Handler mainHandler;

    static {
        mainHandler = new Handler();
    }

    String logTag = "NXPVideoView";
    /**
     * Both hold STATE_ constants: playerState is what the player has actually reached, and
     * targetState is the state callers last asked for.
     */
    int playerState = 0;
    int targetState = 0;
    SurfaceHolder surfaceHolder = null;
    boolean surfaceReady = false;
    boolean pendingSeek = false;
    LVMediaPlayer mediaPlayer = null;
    private boolean controllerAttached = false;
    boolean playbackEnabled = true;
    Context context = null;
    PlaybackListener playbackListener = null;
    private String videoUrl;
    private long playStartTime;

    /**
     * Optional outer callbacks that the inner listener classes forward to; a null field simply
     * means that event is not forwarded.
     */
    LVMediaPlayer.OnCompletionListener completionListener;
    LVMediaPlayer.OnSeekCompleteListener seekCompleteListener;

    LVMediaPlayer.OnPreparedListener preparedCallback;
    LVMediaPlayer.OnErrorListener errorCallback;

    RelativeLayout loadingContainer;
    ProgressBar progressBar;
    TextView statusText;

    // creates the video surface once the view has been constructed
    Runnable deferredSetup = new Runnable() {
        @Override
        public void run() {
            Log.d("TWINTV", "NXPVideoView.deferredSetup");
            // This runs in a later main-loop message, not in the constructor, so surfaceView is
            // null until then; pause() checks for null, and start() only touches the surface once
            // a player exists, which itself needs a created surface.
            surfaceView = new LVSurfaceView(context, null);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            layoutParams.addRule(CENTER_IN_PARENT);
            surfaceView.setLayoutParams(layoutParams);
            // Index 0 places the surface beneath the loading overlay that the constructor already
            // added, so the spinner stays visible on top of the video.
            addView(surfaceView, 0, layoutParams);
            final SurfaceHolder holder = surfaceView.getHolder();
            // This registration drives everything else: surfaceCreated stores the holder and calls
            // openVideo.
            holder.addCallback(surfaceCallback);
            // Since API 11 the platform ignores this type and sets up surfaces itself; it only
            // matters on older releases.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // A zero video size makes onMeasure fall back to the default sizes until the player
            // reports real dimensions.
            videoWidth = 0;
            videoHeight = 0;
            playerState = STATE_IDLE;
            targetState = STATE_IDLE;
            Log.d("TWINTV", "NXPVideoView.targetState2 = " + targetState);
        }
    };

    public NXPVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        Log.d("TWINTV", "NXPVideoView.<init>");

        final ActivityManager activityManager = (ActivityManager) AppHelper.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // OpenGL ES 2.0 is required
        final boolean glEs20Support = configurationInfo.reqGlEsVersion >= 0x20000;
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 means 2.0 and 0x30000 also passes; throwing here makes the constructor, and
        // so layout inflation, fail.
        if (!glEs20Support) {
            throw new RuntimeException("OpenGL");
        }
        this.context = context;
        // The surface is created only after the constructor has returned and the current main-loop
        // message has finished.
        mainHandler.post(deferredSetup);

        loadingContainer = new RelativeLayout(getContext());
        progressBar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        progressBar.setLayoutParams(layoutParams);
        // RelativeLayout.BELOW refers to a sibling by id, so the progress bar needs an explicit id
        // for the status text's rule to resolve.
        progressBar.setId(65);
        loadingContainer.addView(progressBar);
        statusText = new TextView(getContext());
        statusText.setText("   ");
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.BELOW, progressBar.getId());
        statusText.setLayoutParams(layoutParams2);
        loadingContainer.addView(statusText);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(CENTER_IN_PARENT);
        loadingContainer.setLayoutParams(layoutParams3);
        // The overlay is added now, so the surface inserted later at index 0 ends up behind it.
        addView(loadingContainer, layoutParams3);
    }

    /**
     * Sizes the view like a letterbox. It starts from the default sizes and, once both video sides
     * are known, shrinks one side to the video's aspect ratio. The results are passed to super as
     * EXACTLY specs.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares the aspect ratios without division. For example, a
            // 1280x720 video in 1000x1000 gives 1280*1000 > 720*1000, so the height becomes
            // 720*1000/1280 = 562 and the width stays 1000.
            if (videoWidth * height > videoHeight * width) {
                height = videoHeight * width / videoWidth;
            } else if (videoWidth * height < videoHeight * width) {
                width = videoWidth * height / videoHeight;
            }
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    /**
     * Invoked from surfaceCreated. It does nothing until both a URL and a surface holder are
     * present, and it rebuilds the player from scratch on every call.
     */
    final synchronized void openVideo() {
        Log.d(logTag, "openVideo");
        if ((videoUrl == null) || (surfaceHolder == null)) {
            return;
        }
        // Sends the stock music app's service-command broadcast asking it to pause, before this
        // view starts its own player.
        final Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);
        // Releases the previous player, so after this line mediaPlayer is null and playerState is
        // IDLE before a new one is created.
        refreshPlayer();
        try {
            Log.w(logTag, "Creating MediaPlayer: " + videoUrl);
            try {
                mediaPlayer = new LVMediaPlayer(AppHelper.getAppContext());
            } catch (IllegalStateException ise) {
                if (playbackListener != null) { // problem on rooted device crash the app
                    playbackListener.onPlayerCreationFailed();
                }
                return;
            }
            // The flag is stored as a string; parseBoolean gives true only for "true", ignoring
            // case. The two vmx values are passed only when it is enabled and may be null if
            // unset.
            if (Boolean.parseBoolean(SettingsStore.getString("vmx.enabled", "false"))) {
                final String vmxBootAddr = SettingsStore.getString("vmx.boot_address", null);
                mediaPlayer.setVerimatrixBootAddress(vmxBootAddr);
                final String vmxCompanyName = SettingsStore.getString("vmx.company_name", null);
                mediaPlayer.setVerimatrixCompanyName(vmxCompanyName);
            }
            mediaPlayer.setOnPreparedListener(this.preparedListener);
            mediaPlayer.forceMultithreadDecoding(false);
            mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
            // The cache is cleared so getDuration queries this new player instead of returning the
            // previous one's length.
            this.cachedDuration = -1;
            mediaPlayer.setOnCompletionListener(this.onCompletionListener);
            mediaPlayer.setOnErrorListener(this.onErrorListener);
            mediaPlayer.setOnInfoListener(this.onInfoListener);
            mediaPlayer.setOnBufferingUpdateListener(this.onBufferingListener);
            mediaPlayer.setOnSeekCompleteListener(this.onSeekCompleteListener);
            this.bufferPercent = 0;
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.setLooping(false);
            mediaPlayer.setVideoView(this.surfaceView);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once and preparedListener runs later. Until then
            // isInPlaybackState is false, so start() and seekTo() only record what they want
            // applied.
            mediaPlayer.prepareAsync();
            playerState = STATE_PREPARING;
            // The controller is anchored to the parent view when there is one, otherwise to this
            // view. It is enabled only in playback state, which is false right after prepareAsync,
            // so it stays disabled until onPrepared enables it.
            if (mediaPlayer != null && mediaController != null) {
                mediaController.setMediaPlayer(this);

                final View commonAncestor = this.getParent() instanceof View ? (View) this.getParent() : this;
                mediaController.setAnchorView(commonAncestor);
                mediaController.setEnabled(isInPlaybackState());
                // When controllerAttached is set, every TextView inside the controller is given a
                // fixed text color.
                if (controllerAttached) {
                    tintTextViews(mediaController);
                }
            }
        } catch (IOException e) {
            Log.w(logTag, "Unable to open content: " + videoUrl, e);
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;
            Log.d("TWINTV", "NXPVideoView.targetState3 = " + targetState);
            // Routes open failures through the same listener the player uses, so playbackListener
            // and errorCallback hear about them exactly as they would about a player error.
            onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException e) {
            Log.w(logTag, "Unable to open content: " + videoUrl, e);
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;
            Log.d("TWINTV", "NXPVideoView.targetState4 = " + targetState);
            onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Walks the view tree depth-first, recursing into nested ViewGroups and recoloring each
     * TextView it finds.
     */
    private void tintTextViews(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i=0; i<count; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                tintTextViews((ViewGroup)child);
            } else if (child instanceof TextView) {
                final TextView textView = (TextView) child;
                textView.setTextColor(0xffff0000);
            }
        }
    }

    /**
     * isInPlaybackState accepts only PREPARED, PLAYING and PAUSED; ERROR is -1 so it stays apart
     * from the increasing lifecycle values.
     */
    private final static int STATE_IDLE = 0;
    private final static int STATE_PREPARING = 1;
    private final static int STATE_PREPARED = 2;
    private final static int STATE_PLAYING = 3;
    private final static int STATE_PAUSED = 4;

    private final static int STATE_ERROR = -1;

    /**
     * Resets the player before releasing it, then drops the reference; with no player this is a
     * no-op and playerState is left unchanged.
     */
    final synchronized void refreshPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playerState = STATE_IDLE;
        }
    }

    /**
     * Because false is returned for ACTION_DOWN, the rest of the gesture is not delivered to this
     * view, so each touch toggles the controller once.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (isInPlaybackState() && mediaController != null) {
            toggleControls();
        }
        return false; // returns false in order to preserve and not consume the event.
    }

    @Override
    public boolean onTrackballEvent(final MotionEvent ev) {
        if (isInPlaybackState() && mediaController != null) {
            toggleControls();
        }
        return false;
    }

    /**
     * Back, volume, menu and call keys always go straight to super. Other keys act only in
     * playback state with a controller. Play/pause and headset hook toggle playback and are
     * consumed. Stop pauses a playing video, and any other key (for example D-pad center) toggles
     * the controller; both then fall through to super, whose result is returned.
     */
    @Override
    public synchronized boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final boolean playbackKeys;

        playbackKeys = (keyCode != KeyEvent.KEYCODE_BACK) &&
                (keyCode != KeyEvent.KEYCODE_VOLUME_UP) &&
                (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) &&
                (keyCode != KeyEvent.KEYCODE_MENU) &&
                (keyCode != KeyEvent.KEYCODE_CALL) &&
                (keyCode != KeyEvent.KEYCODE_ENDCALL);
        if (isInPlaybackState() && playbackKeys && mediaController != null) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && mediaPlayer.isPlaying()) {
                pause();
                mediaController.show();
            } else {
                toggleControls();
            }
        }

        if (!super.onKeyDown(keyCode, event)) {
            return false;
        }
        return true;
    }

    private void toggleControls() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    /**
     * targetState becomes PLAYING even when the player is not ready, so a call made during
     * preparation is honored by onPrepared.
     */
    @Override
    public synchronized void start() {
        Log.d(logTag, "NXPVideoView.start(): " + isInPlaybackState());
        if (isInPlaybackState()) {
            mediaPlayer.start();
            // playStartTime is 0 until the first successful start, so later resumes keep the
            // original start time.
            if (playStartTime == 0L) {
                playStartTime = System.currentTimeMillis();
            }
            playerState = STATE_PLAYING;
            surfaceView.onResume();
            surfaceView.setVisibility(VISIBLE);
            Log.d("TWINTV", "NXPVideoView.surfaceView.onResume");
        }
        targetState = STATE_PLAYING;
        Log.d("TWINTV", "NXPVideoView.targetState7 = " + targetState);
    }

    @Override
    public synchronized void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playerState = STATE_PAUSED;
        }
        if (surfaceView != null) {
            surfaceView.onPause();
        }
        Log.d("TWINTV", "NXPVideoView.surfaceView.onPause");
        // 4 is STATE_PAUSED. Recording it even before preparation stops onPrepared from
        // auto-starting. The surface is paused regardless of the player's state.
        targetState = 4;
        Log.d("TWINTV", "NXPVideoView.targetState8 = " + targetState);
    }

    /**
     * A value of -1 means not read yet. It is filled on the first getDuration call in playback
     * state and cleared whenever that state is left.
     */
    int cachedDuration;

    @Override
    public synchronized int getDuration() {
        if (isInPlaybackState()) {
            if (this.cachedDuration != -1) {
                return this.cachedDuration;
            }
            cachedDuration = this.mediaPlayer.getDuration();
            return this.cachedDuration;
        } else {
            this.cachedDuration = -1;
            return this.cachedDuration;
        }
    }

    @Override
    public synchronized int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * In playback state it seeks at once and clears the pending value; otherwise the position
     * waits for onPrepared. A pending 0 means "none", so seeking to 0 before preparation has no
     * effect.
     */
    @Override
    public synchronized void seekTo(final int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            this.seekTargetMs = 0;
        } else {
            this.seekTargetMs = msec;
        }

    }

    @Override
    public synchronized boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    /**
     * The last percentage reported by BufferingListener; getBufferPercentage returns it only while
     * a player exists, otherwise 0.
     */
    int bufferPercent;

    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return this.bufferPercent;
        }
        return 0;
    }

    /**
     * Logs on every call, and it is called from most public control methods.
     */
    private synchronized boolean isInPlaybackState() {
        Log.d(logTag, "NXPVideoView.isInPlaybackState(): " + mediaPlayer + "/" + playerState);
        return mediaPlayer != null &&
                playerState != STATE_ERROR &&
                playerState != STATE_IDLE &&
                playerState != STATE_PREPARING;
    }

    /**
     * All three stay false until the first onPrepared sets them to true.
     */
    boolean canPause, canSeekBackward, canSeekForward;

    @Override
    public boolean canPause() {
        return this.canPause;
    }

    @Override
    public boolean canSeekBackward() {
        return this.canSeekBackward;
    }

    @Override
    public boolean canSeekForward() {
        return this.canSeekForward;
    }

    /**
     * Zero dimensions are logged and ignored. Otherwise the video size is stored, the surface
     * buffer is resized, fit mode is applied when both display hints are non-zero, and a layout
     * pass is requested so onMeasure applies the new aspect ratio.
     */
    LVMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new LVMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Log.v(logTag, "onVideoSizeChanged: "+width+"x"+height);
            if ((width != 0) && (height != 0)) {
                videoWidth = width;
                videoHeight = height;
                updateSurfaceSize();

                if ((displayWidthHint != 0) && (displayHeightHint != 0)) {
                    changeDisplayMode(DisplayMode.FULLSCREEN_FIT);
                }
                requestLayout();
            } else {
                Log.e(logTag, "Invalid video resolution (" + width + "x" + height + ")");
            }
        }
    };

    int videoWidth;
    int videoHeight;
    int displayWidthHint;
    int displayHeightHint;
    int seekTargetMs;

    LVMediaPlayer.OnPreparedListener preparedListener = new LVMediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer preparedMediaPlayer) {
            Log.d(logTag, "NXPVideoView.preparedListener.onPrepared");
            // This is set first because seekTo and start below only reach the player once
            // isInPlaybackState sees PREPARED.
            playerState = STATE_PREPARED;
            canPause = true;
            canSeekBackward = true;
            canSeekForward = true;

            // The size is read here as well as in videoSizeListener, so measuring can use it even
            // if no size-change event arrives.
            videoWidth = preparedMediaPlayer.getVideoWidth();
            videoHeight = preparedMediaPlayer.getVideoHeight();

            if (preparedCallback != null) {
                preparedCallback.onPrepared(preparedMediaPlayer);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            if ((videoWidth != 0) && (videoHeight != 0)) {
                updateSurfaceSize();
            }
            // apply a seek requested before the player was ready
            if (seekTargetMs != 0) {
                seekTo(seekTargetMs);
            }
            // The player starts only if start() was requested earlier (targetState PLAYING). A
            // pause() made during preparation leaves it prepared but stopped.
            if (targetState == STATE_PLAYING) {
                start();
                if (mediaController != null) {
                    mediaController.show();
                }
            }
        }
    };

    /**
     * Forwards seek completion to the optional seekCompleteListener.
     */
    class SeekCompleteListener implements LVMediaPlayer.OnSeekCompleteListener {
        public void onSeekComplete(MediaPlayer mp) {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
        }
    }

    /**
     * Notifies the optional completionListener first and then playbackListener.
     */
    class CompletionListener implements LVMediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer completedMediaPlayer) {
            if (completionListener != null) {
                completionListener.onCompletion(completedMediaPlayer);
            }
            if (playbackListener != null) {
                playbackListener.onPlaybackCompleted();
            }

        }
    }

    /**
     * For example, 40 shows the overlay with "40%", and 100 hides it; the label is updated in both
     * cases.
     */
    class BufferingListener implements LVMediaPlayer.OnBufferingUpdateListener {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
            if (percent == 100) {
                loadingContainer.setVisibility(GONE);
            } else if (loadingContainer.getVisibility() != VISIBLE) {
                loadingContainer.setVisibility(VISIBLE);
            }
            statusText.setText(percent + "%");
        }
    }

    /**
     * Only logs the info code. Returning false reports the event as not handled.
     */
    class InfoListener implements LVMediaPlayer.OnInfoListener {
        public boolean onInfo(MediaPlayer paramMediaPlayer, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_INFO_BUFFERING_START");
                    break;
                }
                case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_INFO_BUFFERING_END");
                    break;
                }
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING");
                    break;
                }
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_INFO_NOT_SEEKABLE");
                    break;
                }
                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_INFO_METADATA_UPDATE: " + String.valueOf(extra));
                    break;
                }
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING");
                    break;
                }
                case MediaPlayer.MEDIA_INFO_UNKNOWN: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_INFO_UNKNOWN: " + String.valueOf(what));
                    break;
                }
                default: {
                    Log.d(logTag, "LVMediaPlayer.? " + String.valueOf(what));
                    break;
                }
            }
            return false;
        }
    }

    /**
     * playbackListener is told before anything else. After logging, the result comes from
     * errorCallback when set, otherwise true.
     */
    class ErrorListener implements LVMediaPlayer.OnErrorListener {
        public boolean onError(MediaPlayer outErrorMediaPlayer, int errorWhat, int errorExtra) {
            if (playbackListener != null) {
                playbackListener.onPlaybackError();
            }
            switch (errorWhat) {
                case MediaPlayer.MEDIA_ERROR_IO: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_ERROR_IO");
                    break;
                }
                case MediaPlayer.MEDIA_ERROR_MALFORMED: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_ERROR_MALFORMED");
                    break;
                }
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_ERROR_UNSUPPORTED");
                    break;
                }
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_ERROR_SERVER_DIED");
                    break;
                }
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_ERROR_TIMED_OUT");
                    break;
                }
                case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                    Log.d(logTag, "LVMediaPlayer.MEDIA_ERROR_UNKNOWN: " + String.valueOf(errorExtra));
                    break;
                }
                default: {
                    Log.d(logTag, "LVMediaPlayer.? " + String.valueOf(errorWhat));
                    break;
                }
            }
            if (errorCallback != null) {
                return errorCallback.onError(outErrorMediaPlayer, errorWhat, errorExtra);
            }
            return true;
        }
    }

    /**
     * These instances are what openVideo registers on each new player; as inner classes they read
     * and write this view's fields.
     */
    private LVMediaPlayer.OnCompletionListener onCompletionListener = new CompletionListener();
    private LVMediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new SeekCompleteListener();
    private LVMediaPlayer.OnErrorListener onErrorListener = new ErrorListener();
    private LVMediaPlayer.OnInfoListener onInfoListener = new InfoListener();
    private LVMediaPlayer.OnBufferingUpdateListener onBufferingListener = new BufferingListener();

    LVSurfaceView surfaceView;

    /**
     * surfaceChanged marks the surface ready. surfaceCreated stores the holder, counts the
     * creation and opens the video. surfaceDestroyed clears the holder, the flag and the counter.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d("TWINTV", "NXPVideoView.surfaceChanged");
            NXPVideoView.this.surfaceReady = true;
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(logTag, "surfaceCreated " + frameCounter);
            surfaceHolder = holder;
            frameCounter++;
            Log.d("TWINTV", "NXPVideoView.surfaceCreated in openVideo()");
            openVideo();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("TWINTV", "NXPVideoView.surfaceDestroyed");
            surfaceHolder = null;
            surfaceReady = false;
            frameCounter = 0;
        }
    };
    MediaController mediaController;
    /**
     * Counts surfaceCreated calls since the last surfaceDestroyed, which resets it to 0.
     */
    int frameCounter = 0;

    private DisplayMode displayMode = null;

    /**
     * Sets the surface's buffer to the video size, with the width aligned on old platforms;
     * surfaceView must already exist.
     */
    final void updateSurfaceSize() {
        int width = alignWidth(videoWidth);
        int height = this.videoHeight;
        surfaceView.getHolder().setFixedSize(width, height);
    }

    // before Honeycomb the surface width is taken from the video width, rounded down to a multiple of 32
    private int alignWidth(final int w) {
        int width = w;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // For example, 1366 & ~0x1f = 1344, the largest multiple of 32 not above it.
            width = videoWidth & ~0x1f;
        }
        return width;
    }

    /**
     * Returns false, changing nothing, when the display metrics report a zero side. An unknown
     * video size forces STRETCHED, and a null mode picks the next one in the cycle. The chosen
     * mode is mapped to its native value, sent to the player and stored.
     */
    private synchronized boolean changeDisplayMode(DisplayMode newDisplayMode) {
        Log.d(logTag, "changeDisplayMode - new mode: " + newDisplayMode);
        boolean resultOK = false;
        int nativeDisplayMode = -1;
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        if ((screenWidth != 0) && (screenHeight != 0)) {
            if ((videoWidth == 0) || (videoHeight == 0)) {
                Log.w(logTag, "!!! changeDisplayMode WARNING : video size null");
                newDisplayMode = DisplayMode.FULLSCREEN_STRETCHED;
            }
            // no mode given: cycle to the next one
            if (newDisplayMode == null) {
                // The cycle runs FIT to STRETCHED to CROPPED and back to FIT.
                switch (displayMode) {
                    default: {
                        Log.e(logTag, "!!! changeDisplayMode ERROR : unexpected video display mode : " + displayMode);
                        return false;
                    }
                    case FULLSCREEN_FIT: {
                        newDisplayMode = DisplayMode.FULLSCREEN_STRETCHED;
                        break;
                    }
                    case FULLSCREEN_CROPPED: {
                        newDisplayMode = DisplayMode.FULLSCREEN_FIT;
                        break;
                    }
                    case FULLSCREEN_STRETCHED: {
                        newDisplayMode = DisplayMode.FULLSCREEN_CROPPED;
                        break;
                    }

                }
            }
            // native modes: 0 = fit, 1 = stretched, 2 = cropped
            switch (newDisplayMode) {
                default: {
                    Log.e(logTag, "!!! changeDisplayMode ERROR : unexpected video display mode : " + displayMode);
                    return false;
                }
                case FULLSCREEN_FIT: {
                    nativeDisplayMode = 0;
                    break;
                }
                case FULLSCREEN_STRETCHED: {
                    nativeDisplayMode = 1;
                    break;
                }
                case FULLSCREEN_CROPPED: {
                    nativeDisplayMode = 2;
                    break;
                }
            }
            Log.d(logTag, "mMediaPlayer.changeDisplayMode - native mode: " + nativeDisplayMode);
            // This dereferences mediaPlayer; the only caller, videoSizeListener, runs as a
            // callback of a live player.
            mediaPlayer.changeDisplayMode(nativeDisplayMode);
            displayMode = newDisplayMode;
            resultOK = true;
        } else {
            Log.e(logTag, "!!! changeDisplayMode ERROR : invalid screen size " + screenWidth + "*" + screenHeight);
        }
        return resultOK;
    }
}
