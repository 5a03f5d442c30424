/*
 * Drives the guest login path from Splash to Login_Guest, then to Login_Anonymous or Login_Pair.
 * Each activity is built from the intent its parent started, and each closed screen's result is
 * handed back up to Splash before Home's tiles and the logged-in household are checked. The rule
 * extends Login_GuestTest's guest setup with a second anonymous community and its household, and
 * switches authentication to pairing code. The third test runs under its own backend, built in the
 * test. Each test calls openGuestScreen first, because it fills the fields the later steps use.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.SplashTest;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data2.handlers.IViewHandler;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J3: with guests allowed in two anonymous communities the guest picks one; in pairing-code mode the
 * login button of the guest screen asks for a pairing code.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: screens that other test classes leave open can't run into these tests.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Login_AnonymousTest {
    /**
     * Adds c_visit beside c_guest as an anonymous community and defines community-visit with
     * visitor credentials. It also adds household hh-visit, which owns that community, and sets
     * authenticateMode to pairingCode in the configuration.
     */
    @Rule
    public StandInBackend backend = new StandInBackend(concat(Login_GuestTest.GUESTS_ALLOWED,
        "operator.xml", "<AnonymousCommunity x=\"c_guest\"/>", "<AnonymousCommunity x=\"c_guest\"/><AnonymousCommunity x=\"c_visit\"/>",
        "operator.xml", "<Application x=\"application\"", "<Community x=\"c_visit\" id=\"community-visit\" name=\"Visitors\" defaultLanguage=\"en\""
            + " anonymous=\"true\" anonymousUsername=\"visitor\" anonymousPassword=\"visitor\"><Catalog x=\"cat_tv\"/></Community>\n  <Application x=\"application\"",
        "households.xml", "</households>", "<household id=\"hh-visit\" title=\"Visitors\" userName=\"visitor\" password=\"visitor\" pinCode=\"\""
            + " disableGeoBlocking=\"false\" token=\"token-visit\" tokenDays=\"30\" quota=\"0\" maxPlaybackSessions=\"1\">"
            + "<community id=\"community-visit\"/></household>\n</households>",
        "operator.xml", "<Configuration ", "<Configuration authenticateMode=\"pairingCode\" "));

    /**
     * Appends more after first in a new array, for example 3 and 2 strings give 5 with first's in
     * front; neither input is changed.
     */
    static String[] concat(String[] first, String... more) {
        String[] all = Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    /**
     * Set by openGuestScreen: the two parent screens and the intent that opened the guest screen,
     * kept so results can be passed back to them.
     */
    Splash splash;
    Intent guestIntent;
    Login_Guest guest;

    /**
     * Builds Splash, takes the intent it started, and builds Login_Guest from that intent.
     */
    private void openGuestScreen() throws Exception {
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        guestIntent = SplashTest.nextStarted(splash);
        guest = Robolectric.buildActivity(Login_Guest.class, guestIntent).setup().get();
    }

    @Test
    public void chosenCommunityLogsInWithItsOwnCredentials() throws Exception {
        openGuestScreen();
        // With two anonymous communities offered, the guest button starts the community picker.
        guest.guestLoginButton.performClick();
        Intent pickIntent = SplashTest.nextStarted(guest);
        Login_Anonymous pick = Robolectric.buildActivity(Login_Anonymous.class, pickIntent).setup().get();
        // One row per anonymous community; the second row is c_visit.
        assertEquals(2, pick.communitiesLayout.getChildCount());
        // Choosing the second row must leave the first one unselected.
        pick.communitiesLayout.getChildAt(1).performClick();
        assertFalse(pick.communitiesLayout.getChildAt(0).isSelected());
        pick.findViewById(R.id.page_ok).performClick();
        // awaitFinish polls up to 30 s. The results are then passed from child to parent, picker
        // to guest screen and guest screen to Splash, so that Splash can start Home.
        Login_GuestTest.awaitFinish(pick);
        Login_GuestTest.passResult(guest, pickIntent, pick);
        Login_GuestTest.passResult(splash, guestIntent, guest);
        assertTrue(SplashTest.homeTiles(SplashTest.nextStarted(splash)).getChildCount() > 0);
        // The logged-in household is hh-visit, whose visitor credentials community-visit carries.
        assertEquals("hh-visit", IViewHandler.getInstance().getHousehold().getId());
    }

    @Test
    public void pairingCodeRegistersTheDeviceAndReachesHome() throws Exception {
        openGuestScreen();
        // In pairing-code mode, the plain login button starts Login_Pair instead of logging in.
        guest.loginButton.performClick();
        Intent pairIntent = SplashTest.nextStarted(guest);
        assertEquals(Login_Pair.class.getName(), pairIntent.getComponent().getClassName());
        Login_Pair pair = Robolectric.buildActivity(Login_Pair.class, pairIntent).setup().get();
        // the hint reads on the light field: grey, not the dark screens' white label colour
        assertEquals(pair.getResources().getColor(R.color.text_disabled), pair.codeField.getCurrentHintTextColor());
        pair.codeField.setText("246810");
        // OK submits the code; once the pair screen closes, its result travels back as in the
        // first test, and the household must then be hh-new.
        pair.okButton.performClick();
        Login_GuestTest.awaitFinish(pair);
        Login_GuestTest.passResult(guest, pairIntent, pair);
        Login_GuestTest.passResult(splash, guestIntent, guest);
        assertTrue(SplashTest.homeTiles(SplashTest.nextStarted(splash)).getChildCount() > 0);
        assertEquals("hh-new", IViewHandler.getInstance().getHousehold().getId());
    }

    /**
     * Runs under a backend built inside the test, which swaps c_guest for c_closed, a community
     * the configuration does not define; apply wraps the body in that rule and evaluate runs it.
     */
    @Test
    public void guestLoginWithNoCommunityLeftOpensAnEmptyPicker() throws Throwable {
        // The operator lists a guest community that is no longer in its configuration: the guest
        // sees the picker with no community rows and its login button, not the app stopping.
        new StandInBackend(concat(Login_GuestTest.GUESTS_ALLOWED,
            "operator.xml", "<AnonymousCommunity x=\"c_guest\"/>", "<AnonymousCommunity x=\"c_closed\"/>")).apply(new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    openGuestScreen();
                    guest.guestLoginButton.performClick();
                    Intent pickIntent = SplashTest.nextStarted(guest);
                    assertEquals(Login_Anonymous.class.getName(), pickIntent.getComponent().getClassName());
                    Login_Anonymous pick = Robolectric.buildActivity(Login_Anonymous.class, pickIntent).setup().get();
                    // The picker has no rows, yet its OK button still reads Log in.
                    assertEquals(0, pick.communitiesLayout.getChildCount());
                    assertEquals("Log in", pick.okButton.getText().toString());
                }
            }, Description.EMPTY).evaluate();
    }
}
