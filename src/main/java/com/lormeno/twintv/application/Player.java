package com.lormeno.twintv.application;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.CellularQuality;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.model.Payload;
import com.lormeno.twintv.data2.util.TemplateResolver;
import com.lormeno.twintv.ui.display.PinVerifier;
import com.lormeno.twintv.ui.views.components.PlaybackListener;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;
import com.lormeno.twintv.ui.views.components.ValueListener;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The playback screen (screen name "TPlaybackScrn"): plays the item of its navigation context through a
 * state machine (rights check, parental check, start), shows and hides the controls, and lets the
 * user seek, change the volume, zap and scale the picture.
 */
public class Player extends TwinTVBaseActivity implements SeekBar.OnSeekBarChangeListener, PlaybackListener {

    /**
     * The trigger of the current play start or stop, as logged.
     */
    static ActionEvent pendingSource;

    View pageLayout;
    View titleBar;
    View channelList;
    View footerWrapper;
    TextView bitrateView;
    View volumeBar;
    View blackOverlay;
    TwinTVVideoView videoView;
    SeekBar playbackSeekBar;
    SeekBar volumeSeekBar;

    final Runnable hideInfoRunnable = new HideUiRunnable(this);
    final Runnable hideOverlayRunnable = new HideOverlayRunnable(this);
    final Runnable showOverlayRunnable = new ShowOverlayRunnable(this);
    final Runnable showControlsRunnable = new ShowControlsRunnable(this);
    final Runnable doubleTapRunnable = new HideUiRunnable(this);
    final Runnable refreshRunnable = new RefreshRunnable(this);
    final Runnable stopPlaybackRunnable = new VisibilityUpdater(this);
    final Runnable loginRetryRunnable = new PlayerStarter(this);

    DialogWrapper pendingItem;
    DialogWrapper cachedItem;

    AppContext playbackSource;
    PlaybackMode playbackMode = PlaybackMode.live;
    PlayerState state = PlayerState.init;

    boolean seeking;
    boolean pausedByUser;
    boolean paused2;
    boolean controlsVisible;
    boolean muted;
    boolean hasExtraContent;
    boolean showBitrate;
    boolean needsRefresh;
    boolean pausedInBackground;
    boolean supportsSeek;

    int bitrate = -1;
    double startPosition;
    ContentItem2 lastItem;
    long touchStartTime;
    long lastUpdateTime;
    long bufferedTime;

    /**
     * The item whose PIN was entered; it plays without asking again.
     */
    private ContentItem2 unlockedItem;

    private GestureDetector gestureDetector;
    private ValueListener seekListener;
    private ValueListener volumeListener;
    private NetworkStateReceiver networkReceiver;
    private final Runnable periodicCheckRunnable = new PeriodicCheckRunnable(this);
    private Timer periodicTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playbackSource = takePendingAction(getIntent(), playbackSource);
        lastItem = getCurrentItem();
        setContentView(R.layout.player);

        pageLayout = findViewById(R.id.player_page);
        titleBar = findViewById(R.id.page_titlebar);
        channelList = findViewById(R.id.player_channellist);
        footerWrapper = findViewById(R.id.player_footer);
        bitrateView = (TextView) findViewById(R.id.player_bitrate);
        volumeBar = findViewById(R.id.player_volumebar);
        videoView = (TwinTVVideoView) findViewById(R.id.player_video);
        playbackSeekBar = (SeekBar) findViewById(R.id.player_seekbar);
        volumeSeekBar = (SeekBar) findViewById(R.id.player_volume);
        blackOverlay = new View(this);
        blackOverlay.setBackgroundColor(Color.BLACK);
        videoView.setPlaybackListener(this);

        // the channel list: the titles of the catalog's items; a tap on one zaps to it
        List titles = new ArrayList();
        if (playbackSource.getCatalog() != null) {
            for (Object item : playbackSource.getCatalog().loadItems()) {
                titles.add(((ContentItem2) item).getTitle());
            }
        }
        ((ListView) channelList).setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, titles));
        ((ListView) channelList).setOnItemClickListener(new PlayerEventForwarder(this));

        seekListener = new BrightnessChangeListener(this);
        volumeListener = new VolumeChangeListener(this);
        playbackSeekBar.setMax(10000);
        playbackSeekBar.setOnSeekBarChangeListener(this);
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        updateVolumeDisplay();

        gestureDetector = new GestureDetector(this, new PlayerGestureListener(this));
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));

        networkReceiver = new NetworkStateReceiver(this);
        registerReceiver(networkReceiver, new android.content.IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        state = PlayerState.init;
        handler.post(loginRetryRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausedInBackground) {
            pausedInBackground = false;
            state = PlayerState.rightsCheck;
            handler.post(loginRetryRunnable);
        }
        // Every second: the periodic checks, and the rights check they may ask for.
        periodicTimer = new Timer();
        periodicTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // a check that runs already (taking over a second) isn't started again
                    PlayerState before = state;
                    periodicCheckRunnable.run();
                    if (before != PlayerState.rightsCheck && state == PlayerState.rightsCheck) {
                        handler.post(loginRetryRunnable);
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    protected void onPause() {
        periodicTimer.cancel();
        if (!isFinishing() && seeking) {
            pausedInBackground = true;
            stopPlayback(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        handler.removeCallbacks(stopPlaybackRunnable);
        pageLayout.removeCallbacks(refreshRunnable);
        if (seeking) {
            stopPlayback(false);
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Play/pause and the headset hook pause and resume, as NXPVideoView does. A pause holds while
     * the player restarts (StartPlaybackTask leaves the stream off); resuming after such a stop
     * starts again where the pause was.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            return super.onKeyDown(keyCode, event);
        }
        pausedByUser = !pausedByUser;
        if (pausedByUser) {
            startPosition = videoView.getCurrentPosition() / 1000.0;
            videoView.pause();
        } else if (seeking) {
            videoView.start();
        } else {
            access$4700(this, startPosition);
        }
        return true;
    }

    @Override
    public AppContext getCurrentScreen() {
        return playbackSource;
    }

    public AppContext getNavContext() {
        return playbackSource;
    }

    @Override
    protected void refreshContent() {
        updateInfoTexts();
    }

    // SeekBar.OnSeekBarChangeListener: a value is taken when the user lets go of the bar.
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        pageLayout.removeCallbacks(hideInfoRunnable);
        pageLayout.removeCallbacks(hideOverlayRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (bar == playbackSeekBar) {
            seekListener.onValueChanged();
        } else {
            volumeListener.onValueChanged();
        }
    }

    /**
     * The item of the navigation context; once the catalog's items were reset (a channel's events,
     * when its row left the day columns), the item the player was started with.
     */
    ContentItem2 getCurrentItem() {
        ContentItem2 item = (ContentItem2) playbackSource.getItem();
        return item != null ? item : lastItem;
    }

    ContentItem2 getDisplayedItem() {
        return getCurrentItem();
    }

    /**
     * Index of the playing item in the source catalog, -1 when it is not in it.
     */
    int getCurrentChannelIndex() {
        return playbackSource.getCatalog().loadItems().indexOf(getCurrentItem());
    }

    /**
     * Stops the video and logs the stop; with leave the screen closes too.
     */
    void stopPlayback(boolean leave) {
        handler.removeCallbacks(stopPlaybackRunnable);
        if (seeking) {
            savePlaybackPosition();
            new StopPlaybackTask(this).start(true, new ContentItem2[] { getCurrentItem() });
        }
        videoView.release();
        seeking = false;
        state = PlayerState.stopped;
        if (leave) {
            state = PlayerState.finished;
            finish();
        }
    }

    void updateSubtitle(boolean visible) {
        findViewById(R.id.player_subtitle).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void updateInfoTexts() {
        ContentItem2 item = getDisplayedItem();
        TextView title = (TextView) findViewById(R.id.page_title);
        if (title != null && item != null) {
            title.setText(item.getTitle());
        }
        setBitrateDisplay(bitrate);
    }

    void setBitrateDisplay(int value) {
        if (showBitrate && value > 0) {
            bitrateView.setText(value / 1000 + " kbps");
        }
    }

    /**
     * True while the video plays, so the visibility timer runs at its slow pace.
     */
    boolean showExitWarning() {
        return videoView.isPlaying();
    }

    /**
     * Asks for the PIN before the playing item goes on when it is locked (rated 18 or higher).
     */
    void checkParentalRating() {
        if (seeking && needsPin(getCurrentItem())) {
            stopPlayback(false);
            state = PlayerState.pinRequired;
            handler.post(loginRetryRunnable);
        }
    }

    private boolean needsPin(ContentItem2 item) {
        return (item instanceof Event || item instanceof Asset) && item != unlockedItem && item.getAgeRating() >= 18;
    }

    void requestPageLayout() {
        pageLayout.requestLayout();
    }

    void seekToFraction(float fraction) {
        if (supportsSeek) {
            videoView.seekTo((int) (videoView.getDuration() * fraction));
        }
    }

    void setSystemVolume(int volume) {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        updateVolumeDisplay();
    }

    void updateVolumeDisplay() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100);
        pageLayout.post(showOverlayRunnable);
        pageLayout.removeCallbacks(hideOverlayRunnable);
        pageLayout.postDelayed(hideOverlayRunnable, 10000);
    }

    /**
     * A lost network stops playback; a network coming back restarts it from the rights check. On a
     * mobile network without video (the operator allows none, or the user's setting "cellular" is
     * none) playback stops with the cellular warning: with a shortcut to the setting where the
     * user may change it, else the operator's plain warning. Both the screen's connectivity
     * receiver and the player's own (from a background task) report a change: the player acts on
     * the UI thread, once.
     */
    @Override
    protected void onNetworkChanged(final NetworkInfo ni) {
        super.onNetworkChanged(ni);
        runOnUiThread(new Runnable() {
            public void run() {
                networkChanged(ni);
            }
        });
    }

    private void networkChanged(NetworkInfo ni) {
        boolean mobileAllowed = Preferences.getConfigValue("fbgb.contentPlaybackMobileAllowed", "true").equals("true");
        if (ni == null || !ni.isConnected()) {
            if (seeking) {
                stopPlayback(false);
                needsRefresh = true;
            }
        } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE
                && (!mobileAllowed || CellularQuality.valueOf(Preferences.get("cellular", CellularQuality.none.toString())) == CellularQuality.none)) {
            if (seeking) {
                stopPlayback(false);
                runOnUiThread(mobileAllowed ? new CellularDisabledDialogRunnable(this) : new CellularDisabledDialogTask(this));
            }
        } else if (needsRefresh) {
            needsRefresh = false;
            state = PlayerState.rightsCheck;
            handler.post(loginRetryRunnable);
        }
    }

    /**
     * The next connectivity change is not acted on.
     */
    void ignoreConnectivityChange() {
        needsRefresh = false;
    }

    void toggleScale() {
        videoView.toggleDisplayMode();
    }

    void setMuted(boolean mute) {
        muted = mute;
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        handler.removeCallbacks(stopPlaybackRunnable);
        handler.post(stopPlaybackRunnable);
    }

    /**
     * Stores the position (seconds) of a VOD asset or recording as its bookmark.
     */
    void savePlaybackPosition() {
        if (playbackMode == PlaybackMode.vod || playbackMode == PlaybackMode.recording) {
            new BookmarkTask(this).start(true, new Object[] { Integer.valueOf(videoView.getCurrentPosition() / 1000), getCurrentItem() });
        }
    }

    void applyScreenTitle() {
        setTitle(getCurrentItem().getTitle());
    }

    /**
     * The back-to-live button is offered while a channel plays from another point than live.
     */
    void updateBackLayout() {
        View backToLive = findViewById(R.id.page_backToLive);
        if (backToLive != null) {
            backToLive.setVisibility(playbackMode == PlaybackMode.startOver || playbackMode == PlaybackMode.catchUp ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The play URL of an item that is not a channel: an asset's stream; for an event, its channel's
     * stream with the event's tokens ($EVENT.STARTTIMESECS$...) filled in; for a recording, the same
     * from its recorded event.
     */
    String updateMenuList() {
        ContentItem2 item = getCurrentItem();
        if (item instanceof Recording) {
            ChannelEvent event = ((Recording) item).getEvent();
            return TemplateResolver.resolve(access$4600(event.getChannel()), new EpgTokenResolver(this, event.getChannel(), event));
        }
        if (item instanceof Event) {
            ContentReference channelUri = new ContentReference("zw:channels/" + ((Event) item).getChannelId());
            Channel channel = (Channel) HandlerRegistry.getInstance().getContentHandlers(channelUri)[0].getItems(channelUri).get(0);
            return TemplateResolver.resolve(access$4600(channel), new EpgTokenResolver(this, channel, (Event) item));
        }
        return item instanceof Asset ? ((Asset) item).getPlaybackUrl() : item.getUri();
    }

    void handleActionEvent(ActionEvent event) {
        pendingSource = event;
        stopPlayback(true);
    }

    public static void setTrigger(ActionEvent trigger) {
        pendingSource = trigger;
    }

    // PlaybackListener: a player error shows the operator's message for its code.
    @Override
    public void onPlaybackError(int what, int extra) {
        runOnUiThread(new ShowInfoDialogTask(this, what, extra));
    }

    @Override
    public void onPlayerCreationFailed() {
    }

    @Override
    public void onBitrateChanged(int value) {
    }

    @Override
    public void onPlaybackCompleted() {
    }

    /**
     * The operator's message for a player error: the one listing the detailed code, else the one
     * listing the main code; null when neither is configured.
     */
    static Payload getPayload(int what, int extra) {
        Payload payload = Session.getInstance().getConfig().getError(String.valueOf(extra));
        return payload != null ? payload : Session.getInstance().getConfig().getError(String.valueOf(what));
    }

    /**
     * A channel picked in the channel dialog replaces the playing one.
     */
    static void onItemSelected(Player player, Catalog item) {
        player.stopPlayback(true);
        Action action = new Action("OpenPlayer", null, KeyAction.OPENITEM, true);
        action.setScreen(player.playbackSource.getScreen());
        AppContext epgPager = new AppContext(player.playbackSource.getScreen(), player.playbackSource.getCatalog());
        epgPager.setPosition(Math.max(0, player.playbackSource.getCatalog().loadItems().indexOf(item)));
        action.executeWithFlag(epgPager, new ActionEvent(EventCategory.ui, "ChannelList"), null, player.playbackSource.getFlag());
    }

    /**
     * Moves the seek bar and the VOD time with the playing position.
     */
    static void access$3300(Player player) {
        int duration = player.videoView.getDuration();
        int position = player.videoView.getCurrentPosition();
        if (duration > 0) {
            player.playbackSeekBar.setProgress((int) (10000L * position / duration));
        }
        TextView time = (TextView) player.findViewById(R.id.page_time_vod);
        if (time != null) {
            time.setText(formatTime(position / 1000) + " / " + formatTime(Math.max(0, duration) / 1000));
        }
    }

    private static String formatTime(int seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Rewrites the URL with the regular expression and replacement stored under the two
     * preference keys; unchanged when no expression is set.
     */
    static String access$4500(Player player, String url, String regexKey, String replaceKey) {
        String regex = Preferences.getString(regexKey, null);
        if (url == null || regex == null || regex.length() == 0) {
            return url;
        }
        return url.replaceAll(regex, Preferences.getString(replaceKey, ""));
    }

    /**
     * The channel's stream URL, fetched again by its content handlers before each start.
     */
    static String access$4600(Channel channel) {
        channel.loadDetails();
        return channel.getPlaybackUrl();
    }

    static void access$4700(Player player, double position) {
        new StartPlaybackTask(player, player.getCurrentItem(), position).start(true, new ContentItem2[] { player.getCurrentItem() });
    }

    static void access$5100(Player player, String title, String message) {
        player.runOnUiThread(new ErrorDialogRunnable(player, message));
    }

    /**
     * init: takes the item of the navigation context and works out how to play it. An item other
     * than a channel gets its details (stream, age rating) from its content handlers first.
     */
    static void access$7100(Player player) {
        ContentItem2 item = player.getCurrentItem();
        if (!(item instanceof Channel)) {
            item.loadDetails();
        }
        player.lastItem = item;
        player.touchStartTime = System.currentTimeMillis();
        player.lastUpdateTime = player.touchStartTime;
        if (item instanceof Channel) {
            // a channel plays live unless the action that opened the player restarts it
            Action action = player.playbackSource.getAction();
            KeyAction command = action == null ? null : action.getCommand();
            player.playbackMode = command == KeyAction.RESTART || command == KeyAction.RESTARTBG ? PlaybackMode.startOver : PlaybackMode.live;
        } else if (item instanceof Recording) {
            player.playbackMode = PlaybackMode.recording;
        } else if (item instanceof Event) {
            player.playbackMode = PlaybackMode.catchUp;
        } else {
            player.playbackMode = PlaybackMode.vod;
        }
        player.supportsSeek = player.playbackMode != PlaybackMode.live;
        player.hasExtraContent = item instanceof Channel && player.playbackSource.getCatalog() != null
                && player.playbackSource.getCatalog().loadItems().size() > 1;
        player.state = PlayerState.rightsCheck;
        player.handler.post(player.loginRetryRunnable);
    }

    /**
     * rightsCheck: the household must be entitled to the channel or asset and have an active
     * community.
     */
    static void access$7200(Player player) {
        TextKey message = player.playbackMode == PlaybackMode.vod ? TextKey.popupNorightsVodDEscription : TextKey.popupNorightsDescription;
        ContentItem2 item = player.getCurrentItem();
        if ((item instanceof Channel || item instanceof Asset) && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(item) != EntitlementResult.ok) {
            player.state = PlayerState.stopped;
            access$5100(player, Application.getString(TextKey.popupNorightsTitle), String.format(Application.getString(message), item.getTitle()));
            return;
        }
        player.runOnUiThread(new PurchaseRightsCheckRunnable(player, message, player.getCurrentItem()));
    }

    /**
     * parentalCheck: locked items ask for the PIN, others start.
     */
    static void access$7400(Player player) {
        player.state = player.needsPin(player.getCurrentItem()) ? PlayerState.pinRequired : PlayerState.startPlayback;
        player.handler.post(player.loginRetryRunnable);
    }

    /**
     * pinRequired: shows the PIN dialog.
     */
    static void access$7500(Player player) {
        player.runOnUiThread(new InfoDialogRunnable(player, PinVerifier.getInstance()));
    }

    /**
     * startPlayback: resumes VOD and recordings from their bookmark, the rest from the start.
     */
    static void access$7600(Player player) {
        player.state = PlayerState.playing;
        player.runOnUiThread(new ResumeBookmarkRunnable(player));
        player.handler.post(player.loginRetryRunnable);
    }

    /**
     * playing: brings up the controls and the info, whose time and seek bar move from now on.
     */
    static void access$7700(Player player) {
        player.pageLayout.post(player.showControlsRunnable);
        player.pageLayout.post(player.refreshRunnable);
        player.pageLayout.postDelayed(player.hideInfoRunnable, 5000);
    }

    /**
     * stopped: nothing plays until the state is set again.
     */
    static void access$7800(Player player) {
        player.seeking = false;
    }

    /**
     * finished: the screen closes.
     */
    static void access$7900(Player player) {
        player.finish();
    }

    /**
     * Rights granted: on to the parental check.
     */
    static void access$8100(Player player) {
        player.state = PlayerState.parentalCheck;
        player.handler.post(player.loginRetryRunnable);
    }

    /**
     * Right PIN: the item is unlocked and starts.
     */
    static void access$8200(Player player) {
        player.unlockedItem = player.getCurrentItem();
        player.state = PlayerState.startPlayback;
        player.handler.post(player.loginRetryRunnable);
    }

    /**
     * After the PIN dialog the controls hide again on their timers.
     */
    static void access$8300(Player player) {
        player.pageLayout.postDelayed(player.hideInfoRunnable, 5000);
        player.pageLayout.postDelayed(player.hideOverlayRunnable, 10000);
    }

    static ContentItem2 access$8400(Player player) {
        return player.getCurrentItem();
    }
}
