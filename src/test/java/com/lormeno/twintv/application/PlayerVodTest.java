package com.lormeno.twintv.application;

import static com.lormeno.twintv.application.PlayerTest.idleUntil;
import static com.lormeno.twintv.application.PlayerTest.openPlayer;
import static com.lormeno.twintv.application.PlayerTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.drataza.lvmediaplayer.ShadowLVMediaPlayer;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ContentReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * J17: resuming a movie the household holds a licence for (the test's own data grants it); the
 * seek bar and the play/pause key in a playing movie. The kept bookmarks age with Robolectric's
 * clock (ContentCache is instrumented).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.drataza", "com.lormeno.twintv.data2.util.ContentCache"}, shadows = ShadowLVMediaPlayer.class)
public class PlayerVodTest {
    @Rule public StandInBackend backend = new StandInBackend("licenses.txt", "copy of this file.\n", "copy of this file.\nhh-demo|movie-river\n");

    private Catalog movies;

    @Before
    public void logIn() throws Exception {
        backend.login();
        // the login screen asked the registry before the handlers existed: a fresh one
        ReflectionHelpers.setStaticField(HandlerRegistry.class, "instance", null);
        // the free movies as a VOD screen lists them
        movies = new Catalog(new ContentReference("zw:products/free-movies/assets"));
        movies.loadItems();
    }

    @Test
    public void resumeStartsAtTheBookmarkAndStopSavesThePosition() throws Exception {
        ActivityController<Player> controller = openPlayer(movies, 0, KeyAction.RESUME);
        Player player = controller.get();
        play(player);
        assertEquals(PlaybackMode.vod, player.playbackMode);
        assertEquals(backend.stub.getBaseUrl() + "/streams/movie-river.m3u8", ReflectionHelpers.getField(player.videoView, "sourceUri").toString());
        // (a frame may move Robolectric's clock by a few ms once it is there)
        idleUntil(() -> player.videoView.getCurrentPosition() >= 600 * 1000);
        // the time and the seek bar show it from the start (River Song runs 4980 s, vod.xml)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("0:10:00 / 1:23:00", ((TextView) player.findViewById(R.id.page_time_vod)).getText().toString());
        assertEquals(10000 * 600 / 4980, player.playbackSeekBar.getProgress(), 1);

        // the film plays on with the clock
        ShadowSystemClock.advanceBy(Duration.ofSeconds(634));
        player.onBackPressed();
        controller.pause().stop().destroy();
        ContentItem2 movie = (ContentItem2) movies.getItems().get(0);
        idleUntil(() -> HandlerRegistry.getInstance().getBookmarkHandlers(movie.getQuery())[0].getBookmark(movie) == 1234);
    }

    @Test
    public void theBookmarkStillResumesMinutesAfterTheFilmShowed() throws Exception {
        ContentItem2 movie = (ContentItem2) movies.getItems().get(0);
        // the film's tile asks for its bookmark when it shows: the bulk fetch keeps the household's
        assertEquals(600, HandlerRegistry.getInstance().getBookmarkHandlers(movie.getQuery())[0].getBookmark(movie));
        // tapped two minutes later, while the next bulk fetch waits the reply's cache time (10 min)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        Player player = openPlayer(movies, 0, KeyAction.RESUME).get();
        play(player);
        assertEquals(600, player.startPosition, 0);
    }

    @Test
    public void theBarSeeksInTheFilmAndThePlayPauseKeyHoldsItWhereItWas() throws Exception {
        Player player = openPlayer(movies, 0, KeyAction.PLAY).get();
        play(player);
        // half-way on the bar: River Song runs 4980 s (vod.xml)
        player.playbackSeekBar.setProgress(5000);
        player.onStopTrackingTouch(player.playbackSeekBar);
        assertEquals(2490 * 1000, player.videoView.getCurrentPosition());

        // (dispatching a key moves Robolectric's clock by a few ms)
        pressPlayPause(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        int held = player.videoView.getCurrentPosition();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        assertFalse(player.videoView.isPlaying());
        assertEquals(held, player.videoView.getCurrentPosition());
        assertEquals(2490, held / 1000);

        pressPlayPause(player, KeyEvent.KEYCODE_HEADSETHOOK);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertTrue(player.videoView.isPlaying());
        assertEquals(2495, player.videoView.getCurrentPosition() / 1000);
    }

    private static void pressPlayPause(Player player, int keyCode) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
