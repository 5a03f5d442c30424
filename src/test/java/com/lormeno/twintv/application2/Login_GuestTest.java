package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import backendstub.StandInBackend;

import com.drataza.lvmediaplayer.ShadowLVMediaPlayer;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.SplashTest;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data2.handlers.IViewHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J3: the guest login screen Splash opens when the configuration allows guests; one guest community, whose guest plays a free channel. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: screens that other test classes leave open can't run into these tests.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.drataza", shadows = ShadowLVMediaPlayer.class)
public class Login_GuestTest {
    static final String[] GUESTS_ALLOWED = {
        "operator.xml", "<Application x=\"application\"", "<ChannelProvider x=\"p_tv\" id=\"provider-tv\" name=\"TV\"/>\n  <Application x=\"application\"",
        "operator.xml", "anonymousUsageAllowed=\"false\"", "anonymousUsageAllowed=\"true\"",
        "households.xml", "</households>", "<household id=\"hh-guest\" title=\"Guests\" userName=\"guest\" password=\"guest\" pinCode=\"\""
            + " disableGeoBlocking=\"false\" token=\"token-guest\" tokenDays=\"30\" quota=\"0\" maxPlaybackSessions=\"1\">"
            + "<community id=\"community-guest\"/></household>\n</households>"};

    @Rule
    public StandInBackend backend = new StandInBackend(GUESTS_ALLOWED);

    /** Hands the closed child screen's result to the parent that started it. */
    static void passResult(Activity parent, Intent started, Activity child) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits up to 30 s for the screen to close. */
    static void awaitFinish(Activity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Logs in from Splash with the guest button; gives Home's tiles. */
    private static ViewGroup guestHome() throws Exception {
        StandInBackend.processStart();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent guestIntent = SplashTest.nextStarted(splash);
        assertEquals(Login_Guest.class.getName(), guestIntent.getComponent().getClassName());
        Login_Guest guest = Robolectric.buildActivity(Login_Guest.class, guestIntent).setup().get();
        guest.guestLoginButton.performClick();
        awaitFinish(guest);
        passResult(splash, guestIntent, guest);
        return SplashTest.homeTiles(SplashTest.nextStarted(splash));
    }

    @Test
    public void guestButtonLogsInWithTheOnlyGuestCommunityAndReachesHome() throws Exception {
        ViewGroup tiles = guestHome();
        assertTrue(tiles.getChildCount() > 0);
        assertEquals("hh-guest", IViewHandler.getInstance().getHousehold().getId());

        // the guest's community gets its guide and films too
        Activity movies = StandInBackend.openFromMenu((Activity) tiles.getContext(), "Movies");
        assertEquals(2, ((GridView) ((ViewGroup) movies.findViewById(R.id.content)).getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void aGuestPlaysAFreeChannel() throws Exception {
        Activity grid = StandInBackend.openFromMenu((Activity) guestHome().getContext(), "Channels");
        GridView channels = (GridView) grid.findViewById(R.id.page_gridview);
        // its channels show once the guide has come
        for (long end = System.currentTimeMillis() + 20000; channels.getChildCount() == 0 && System.currentTimeMillis() < end; )
            StandInBackend.idle(100);
        View news = channels.getChildAt(0);
        // the cell takes its action after its first drawing
        news.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        StandInBackend.idle(300);
        news.performClick();
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, shadowOf(grid).getNextStartedActivity()).setup();
        // past the rights checks the stream is set, rather than a refusal shown
        ViewGroup video = (ViewGroup) controller.get().findViewById(R.id.player_video);
        for (long end = System.currentTimeMillis() + 20000; video.getChildCount() == 0 && System.currentTimeMillis() < end; )
            StandInBackend.idle(20);
        assertEquals(backend.stub.getBaseUrl() + "/streams/101.m3u8", ReflectionHelpers.getField(video, "sourceUri").toString());
        controller.pause().stop().destroy();
    }
}
