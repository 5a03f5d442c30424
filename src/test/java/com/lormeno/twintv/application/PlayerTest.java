package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.drataza.LVSurfaceView;
import com.drataza.lvmediaplayer.ShadowLVMediaPlayer;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui.display.DisplayUtils;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** J13: the player against the back-end stand-in, with the decoder's shadow. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drataza", shadows = ShadowLVMediaPlayer.class)
// the zap runs last: the player it opens goes on logging its play after its test
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest {
    @Rule public StandInBackend backend = new StandInBackend();

    /**
     * The first catalog under the channel root, fetched anew before each test; positions 0, 1 and
     * 2 pick its channels.
     */
    private Catalog tv;

    /**
     * Runs before every test, so each one starts logged in with a fresh registry.
     */
    @Before
    public void logIn() throws Exception {
        backend.login();
        // the login screen asked the registry before the handlers existed: a fresh one
        ReflectionHelpers.setStaticField(HandlerRegistry.class, "instance", null);
        // Read after login, since it comes from the session's configuration.
        tv = (Catalog) Session.getInstance().getConfig().getChannelRoot().getItems().get(0);
    }

    @Test
    public void channelWithoutRightsShowsTheNoRightsMessage() throws Exception {
        // The third channel, which the household's rights do not cover.
        Player player = openPlayer(tv, 2, KeyAction.PLAY).get();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Your subscription does not include this.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // No surface view was added, so the stream was never set.
        assertEquals(0, player.videoView.getChildCount());
    }

    @Test
    public void onAMobileNetworkOnlyTheCellularSettingKeepsPlaybackOn() throws Exception {
        Player player = openPlayer(tv, 0, KeyAction.PLAY).get();
        play(player);
        // With the setting at "low", the move to a mobile network must not stop playback.
        Preferences.put("cellular", "low");
        mobileNetworkComes();
        // Gives the player time to handle the broadcast.
        StandInBackend.idle(500);
        assertTrue(player.videoView.isPlaying());

        // At "none", the same network change must stop playback and warn.
        Preferences.put("cellular", "none");
        mobileNetworkComes();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Playback over the mobile network is off.", shadowOf(warning).getMessage().toString());
        assertTrue(!player.videoView.isPlaying());
        // its second button leads to the setting
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs what the click posted before the started activity is read.
        ShadowLooper.idleMainLooper();
        // The negative button opens the options settings screen.
        assertEquals(SettingsViewOptions.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onAMobileNetworkTheOperatorsBanWinsOverTheSetting() throws Exception {
        Player player = openPlayer(tv, 0, KeyAction.PLAY).get();
        play(player);
        Preferences.put("cellular", "high");
        // The operator's flag forbids playback on mobile even though the user setting is "high".
        Preferences.put("fbgb.contentPlaybackMobileAllowed", "false");
        mobileNetworkComes();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Playback over the mobile network is off.", shadowOf(warning).getMessage().toString());
        assertTrue(!player.videoView.isPlaying());
        // no shortcut to a setting that can't help
        Button settings = warning.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Either no button or a hidden one passes.
        assertTrue(settings == null || settings.getVisibility() != View.VISIBLE);
    }

    /**
     * Makes a connected mobile network the active one in the shadow ConnectivityManager. It then
     * sends the connectivity broadcast, so any receiver registered for it reads the new network.
     */
    private static void mobileNetworkComes() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void theChannelListShowsTheChannelsAndATapZaps() throws Exception {
        ActivityController<Player> controller = openPlayer(tv, 0, KeyAction.PLAY);
        Player player = controller.get();
        play(player);
        // Read from the player's field, so the check covers the list the player shows.
        ListView list = (ListView) player.channelList;
        // The list appears only after playback starts.
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(tv.loadItems().size(), list.getAdapter().getCount());
        // The adapter's row for the second channel is a plain TextView carrying the channel's
        // title.
        View kids = list.getAdapter().getView(1, null, list);
        assertEquals(tv.loadItems().get(1).getTitle().toString(), ((TextView) kids).getText().toString());

        // Clicking position 1 zaps: the player finishes and starts a new Player for that channel.
        list.performItemClick(kids, 1, 1);
        assertTrue(player.isFinishing());
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(Player.class.getName(), next.getComponent().getClassName());
        // The pending action the intent carries must point to the second channel.
        assertEquals(tv.loadItems().get(1), TwinTVBaseActivity.takePendingAction(next, null).getItem());
        // closed, so its periodic check does not run into the next test
        controller.pause().stop().destroy();
    }

    @Test
    public void theChannelListIsAColumnThatLeavesTheCentreToATapThatHidesTheControls() throws Exception {
        ActivityController<Player> controller = openPlayer(tv, 0, KeyAction.PLAY);
        Player player = controller.get();
        play(player);
        ListView list = (ListView) player.channelList;
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        // Lets the layout settle before positions are read.
        StandInBackend.idle(100);
        // a column at the left, above the footer's slider
        assertTrue(list.getRight() + " px", list.getRight() < player.pageLayout.getWidth() / 2);
        // The list must end at or above the top of the footer.
        assertTrue(list.getBottom() <= player.footerWrapper.getTop());

        // a tap at the centre hides the controls and zaps nowhere
        tapTheCentre(player);
        // Allows the hide to take effect.
        StandInBackend.idle(600);
        assertEquals(View.INVISIBLE, list.getVisibility());
        // A centre tap zaps nowhere, so the player stays open.
        assertTrue(!player.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aTapAfterTheControlsHidShowsThemAndTheyStay() throws Exception {
        ActivityController<Player> controller = openPlayer(tv, 0, KeyAction.PLAY);
        Player player = controller.get();
        play(player);
        // The controls appear once playback starts.
        idleUntil(() -> player.titleBar.getVisibility() == View.VISIBLE);
        // the slider's and the controls' timers run out
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // After 11 seconds the controls' timer has hidden the title bar.
        assertEquals(View.INVISIBLE, player.titleBar.getVisibility());

        // shown, and the system bars coming back with them leave them shown
        tapTheCentre(player);
        // A second later the controls are still up, although the system bars came back with them.
        StandInBackend.idle(1000);
        assertEquals(View.VISIBLE, player.titleBar.getVisibility());

        // hidden by their timer, the system bars coming back by themselves show them
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Six more seconds and their timer has hidden them again.
        assertEquals(View.INVISIBLE, player.titleBar.getVisibility());
        StandInBackend.idle(200);
        // Reports the system bars as visible again, as when they return by themselves; the
        // controls must follow.
        player.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(View.VISIBLE);
        StandInBackend.idle(1000);
        assertEquals(View.VISIBLE, player.titleBar.getVisibility());
        controller.pause().stop().destroy();
    }

    /**
     * A small phone screen, where the volume bar shows at the same time as the controls.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void onA320dpPhoneACentreTapWhileTheVolumeShowsLeavesTheVolume() throws Exception {
        ActivityController<Player> controller = openPlayer(tv, 0, KeyAction.PLAY);
        Player player = controller.get();
        play(player);
        // Waits for both the controls and the volume bar.
        idleUntil(() -> player.titleBar.getVisibility() == View.VISIBLE && player.volumeBar.getVisibility() == View.VISIBLE);
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The volume before the tap, to check the tap leaves it as it was.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        tapTheCentre(player);
        StandInBackend.idle(500);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        controller.pause().stop().destroy();
    }

    @Test
    public void theVideoPlaysOnWhenItsSurfaceGoesAwayAndComesBack() throws Exception {
        // the user sees: back in the player after its window was hidden, the video plays on (no crash)
        ActivityController<Player> controller = openPlayer(tv, 0, KeyAction.PLAY);
        Player player = controller.get();
        play(player);
        // The surface view is the video view's first child, created when the stream was set.
        SurfaceHolder holder = ((LVSurfaceView) player.videoView.getChildAt(0)).getHolder();
        // Every registered callback is told that the surface was destroyed, as when the window is
        // hidden.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // Brings the surface up again through the same helper and waits for playback.
        play(player);
        StandInBackend.idle(500);
        assertTrue(player.videoView.isPlaying());
        // No error dialog was raised by losing the surface.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        controller.pause().stop().destroy();
    }

    @Test
    public void upwardFlingZapsToTheNextChannelEvenBeforeTheStreamStarted() throws Exception {
        ActivityController<Player> controller = openPlayer(tv, 0, KeyAction.PLAY);
        Player player = controller.get();
        // Down at y 400, move to 300, up at 200 within 40 ms: a 200 px upward swipe, sent before
        // playback has started.
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));

        // The swipe finishes this player at once.
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        // The started intent is read after destroy, so it can only come from the swipe.
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(Player.class.getName(), next.getComponent().getClassName());
        // The new player, built from that intent, is set to the second channel.
        Player zapped = Robolectric.buildActivity(Player.class, next).setup().get();
        assertEquals(tv.loadItems().get(1).getUri(), ((ContentItem2) zapped.getCurrentItem()).getUri());
        play(zapped);
        StandInBackend.idle(500);
        // the closed player started no stream of its own
        assertNull(ReflectionHelpers.getField(player.videoView, "sourceUri"));
    }

    /** A tap at the centre of the screen, where the player's own tap lies. */
    private static void tapTheCentre(Player player) {
        long t = SystemClock.uptimeMillis();
        // Half the width and height from DisplayUtils; on a 1280 by 720 screen the tap lands at
        // 640, 360.
        float x = DisplayUtils.getScreenWidth() / 2.0F, y = DisplayUtils.getScreenHeight() / 2.0F;
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A linear search of the configuration's menu groups by name; it returns null if none is named
     * TPlaybackScrn.
     */
    static MenuGroup playerScreen() {
        for (Object group : Session.getInstance().getConfig().getMenuGroups()) {
            if ("TPlaybackScrn".equals(((MenuGroup) group).getName())) {
                return (MenuGroup) group;
            }
        }
        return null;
    }

    /** Opens the player the way the program does: an action on a catalog starts its screen. */
    static ActivityController<Player> openPlayer(Catalog catalog, int position, KeyAction command) {
        // A throwaway host, set up so it can start activities, whose shadow receives the Player's
        // intent.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Initialised with the host before the action is executed.
        AppHelper.initialize(host);
        MenuGroup screen = playerScreen();
        Action action = new Action("OpenPlayer", null, command, true);
        action.setScreen(screen);
        // The context carries the catalog and the position of the item to play.
        AppContext context = new AppContext(screen, catalog);
        context.setPosition(position);
        // The final flag is true only for the PLAY command.
        action.executeWithFlag(context, new ActionEvent(EventCategory.ui, "test"), null, command == KeyAction.PLAY);
        // The intent the action started from the host.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup() runs the Player's lifecycle through resume; callers must destroy the returned
        // controller.
        return Robolectric.buildActivity(Player.class, intent).setup();
    }

    /** Waits for the stream to be set, brings its surface up and waits for playback. */
    static void play(Player player) throws InterruptedException {
        showSurface(player);
        // Returns only once the video view reports playback.
        idleUntil(() -> player.videoView.isPlaying());
    }

    /** Waits for the stream to be set and brings its surface up (Robolectric reports none): the decoder prepares it. */
    static void showSurface(Player player) throws InterruptedException {
        // The video view gains its surface view as a child once a stream is set.
        idleUntil(() -> player.videoView.getChildCount() > 0);
        SurfaceHolder holder = ((LVSurfaceView) player.videoView.getChildAt(0)).getHolder();
        // Each registered callback is told that the surface exists, which the decoder needs before
        // it prepares.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Checks the condition before each pass, so one that already holds returns at once. Each pass
     * runs the main looper's due tasks, then sleeps 10 ms so background threads can progress.
     * After 20 seconds of wall-clock time, fail throws and ends the test.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
