package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.SplashTest;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data2.handlers.IViewHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J3: the guest login screen Splash opens when the configuration allows guests; one guest community. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: screens that other test classes leave open can't run into these tests.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    @Test
    public void guestButtonLogsInWithTheOnlyGuestCommunityAndReachesHome() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent guestIntent = SplashTest.nextStarted(splash);
        assertEquals(Login_Guest.class.getName(), guestIntent.getComponent().getClassName());
        Login_Guest guest = Robolectric.buildActivity(Login_Guest.class, guestIntent).setup().get();
        guest.guestLoginButton.performClick();
        awaitFinish(guest);
        passResult(splash, guestIntent, guest);
        ViewGroup tiles = SplashTest.homeTiles(SplashTest.nextStarted(splash));
        assertTrue(tiles.getChildCount() > 0);
        assertEquals("hh-guest", IViewHandler.getInstance().getHousehold().getId());

        // the guest's community gets its guide and films too
        Activity movies = StandInBackend.openFromMenu((Activity) tiles.getContext(), "Movies");
        assertEquals(2, ((GridView) ((ViewGroup) movies.findViewById(R.id.content)).getChildAt(0)).getAdapter().getCount());
    }
}
