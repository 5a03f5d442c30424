package com.lormeno.twintv.application;

import static com.lormeno.twintv.application.PlayerTest.idleUntil;
import static com.lormeno.twintv.application.PlayerTest.openPlayer;
import static com.lormeno.twintv.application.PlayerTest.play;
import static org.junit.Assert.assertEquals;

import backendstub.StandInBackend;

import com.drataza.lvmediaplayer.ShadowLVMediaPlayer;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ContentReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** J17: resuming a movie the household holds a licence for (the test's own data grants it). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drataza", shadows = ShadowLVMediaPlayer.class)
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
        idleUntil(() -> player.videoView.getCurrentPosition() == 600 * 1000);

        player.videoView.seekTo(1234 * 1000);
        player.onBackPressed();
        controller.pause().stop().destroy();
        ContentItem2 movie = (ContentItem2) movies.getItems().get(0);
        idleUntil(() -> HandlerRegistry.getInstance().getBookmarkHandlers(movie.getQuery())[0].getBookmark(movie) == 1234);
    }
}
