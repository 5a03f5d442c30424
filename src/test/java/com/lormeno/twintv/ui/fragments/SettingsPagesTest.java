/*
 * Tests the settings screen and holds the shared helpers that SettingsGuestAccountTest and
 * SettingsLanguageTest import. openSettings shows the main menu dialog on a bare FragmentActivity
 * and clicks Settings. page then clicks a menu entry and builds the page it started. await polls
 * asynchronous work while idling the main looper. The menu entries are used by index: 0 languages,
 * 1 account, 2 master PIN, 3 view options, 4 about, 5 websockets server. TestSpeechSearchHandler
 * is removed after every test, because installing it shows entry 5.
 */
package com.lormeno.twintv.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.Login;
import com.lormeno.twintv.application.SettingsAbout;
import com.lormeno.twintv.application.SettingsAccount;
import com.lormeno.twintv.application.SettingsChangeMasterPin;
import com.lormeno.twintv.application.SettingsMain;
import com.lormeno.twintv.application.SettingsViewOptions;
import com.lormeno.twintv.application.SettingsWebsockets;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.TestSpeechSearchHandler;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui.dialogs.MenuDialog;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J23: the settings pages, reached from the main menu's settings item with the demo household logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SettingsPagesTest {
    /**
     * The rule is built without arguments, so these tests run with the unaltered demo data, logged
     * in as the demo household.
     */
    @Rule public StandInBackend backend = new StandInBackend();

    /**
     * Polls at most 600 times, sleeping 50 ms and then idling the main looper each round, so
     * roughly 30 seconds plus idle time. The sleep lets background threads progress and the idle
     * runs what they posted to the main thread. The final assert makes a timeout fail the test
     * instead of passing quietly.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    /** The activity that `from` started last, built from its intent. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so successive calls see
        // successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the same intent passes its extras on; setup takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first search in child order returning the first view whose text equals the given
     * string. contentEquals compares any CharSequence, styled text included. It returns null when
     * nothing matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks Settings in the main menu of the start screen's navigator. */
    static SettingsMain openSettings() throws Exception {
        // A plain FragmentActivity is enough to host the menu dialog and to initialize AppHelper.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.initialize(home);
        // The first menu group of the session's config serves as the navigator that supplies the
        // menu's entries.
        MenuGroup navigator = (MenuGroup) Session.getInstance().getConfig().getMenuGroups().get(0);
        MenuDialog menu = new MenuDialog(home, new AppContext(navigator, null));
        menu.show();
        ((View) withText(menu.getWindow().getDecorView(), "Settings").getParent()).performClick();
        return started(home, SettingsMain.class);
    }

    /** The page of menu entry `index` of the settings screen. */
    static <T extends Activity> T page(int index, Class<T> type) throws Exception {
        SettingsMain main = openSettings();
        // menuItems is read straight from the fragment; the index order is listed at the top of
        // the file.
        menu(main).menuItems[index].performClick();
        return started(main, type);
    }

    static SettingsMainFragment menu(SettingsMain main) {
        return (SettingsMainFragment) main.getSupportFragmentManager().findFragmentById(R.id.settings_menu);
    }

    @Test
    public void menuHidesTheLanguagesOfAOneLanguageOperatorAndTheServerWithoutSpeechSearch() throws Exception {
        backend.login();
        SettingsMainFragment menu = menu(openSettings());
        int[] shown = new int[menu.menuItems.length];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = menu.menuItems[i].getVisibility();
        }
        // Six entries. Languages (0) is hidden because the default operator supports one language.
        // The websockets server (5) is hidden because no speech search handler is installed in
        // this test.
        assertArrayEquals(new int[] { View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE }, shown);
    }

    @Test
    public void accountPageLogsOutBackToTheLogin() throws Exception {
        backend.login();
        final SettingsAccount account = page(1, SettingsAccount.class);
        // Demo household is the title of the household the default login uses.
        assertEquals("Demo household", ((TextView) account.findViewById(R.id.page_account)).getText().toString());
        account.findViewById(R.id.page_ok).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(account).peekNextStartedActivity() != null;
            }
        });
        final Splash splash = started(account, Splash.class);
        // The token is already cleared when Splash starts, and Splash then routes to Login rather
        // than home.
        assertNull(Preferences.get("iView.householdToken", null));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void masterPinPageRefusesAWrongPinAndDifferingPinsAndStoresAGoodOneOnTheServer() throws Exception {
        backend.login();
        SettingsChangeMasterPin pinPage = page(2, SettingsChangeMasterPin.class);
        // the hints read on the light fields: grey, not the dark screens' white label colour
        for (int field : new int[] { R.id.page_editold, R.id.page_edit1, R.id.page_edit2 })
            assertEquals(pinPage.getResources().getColor(R.color.text_disabled), ((EditText) pinPage.findViewById(field)).getCurrentHintTextColor());
        // The demo household's PIN is 1234, so 1111 fails the current-PIN check before the new
        // PINs are compared.
        submit(pinPage, "1111", "4321", "4321");
        assertEquals("The current PIN is wrong.", ShadowToast.getTextOfLatestToast());
        submit(pinPage, "1234", "4321", "4322");
        assertEquals("The new PINs differ.", ShadowToast.getTextOfLatestToast());
        // The success toast appears only after the asynchronous save, so await polls for it
        // instead of reading it at once.
        submit(pinPage, "1234", "4321", "4321");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "The master PIN was changed.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Logging out and back in reloads the household, so the 4321 read afterwards shows the PIN
        // was stored on the server and not just in memory.
        HandlerRegistry.logout(false);
        assertEquals("4321", backend.login().getPinCode());
    }

    /**
     * Fills the current and both new PIN fields, then presses OK without waiting; callers check
     * the resulting toast.
     */
    static void submit(Activity pinPage, String oldPin, String newPin, String repeated) {
        ((EditText) pinPage.findViewById(R.id.page_editold)).setText(oldPin);
        ((EditText) pinPage.findViewById(R.id.page_edit1)).setText(newPin);
        ((EditText) pinPage.findViewById(R.id.page_edit2)).setText(repeated);
        pinPage.findViewById(R.id.page_ok).performClick();
    }

    /**
     * Install and uninstall are called statically, so a handler installed by one test would
     * otherwise stay for the tests after it and show the websockets entry there.
     */
    @After
    public void dropSpeechHandler() {
        TestSpeechSearchHandler.uninstall();
    }

    @Test
    public void websocketsPageSavesTheServer() throws Exception {
        // The entry shows only with a speech search handler (the shipped settings name none).
        TestSpeechSearchHandler.install();
        backend.login();
        SettingsMain main = openSettings();
        // With the handler installed, entry 5 is now visible, unlike in the menu test.
        assertEquals(View.VISIBLE, menu(main).menuItems[5].getVisibility());
        menu(main).menuItems[5].performClick();
        SettingsWebsockets websockets = started(main, SettingsWebsockets.class);
        ((EditText) websockets.findViewById(R.id.page_editold)).setText("10.0.0.7:3001");
        websockets.findViewById(R.id.page_ok).performClick();
        // The server address is saved asynchronously, so await polls the stored nodejsServer
        // preference.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "10.0.0.7:3001".equals(Preferences.get("nodejsServer", null));
            }
        });
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void extraLargeScreensShowTheChosenPageBesideTheMenu() throws Exception {
        backend.login();
        // as the player's cellular-disabled dialog opens it
        SettingsMain main = Robolectric.buildActivity(SettingsMain.class, new Intent().putExtra("index", 3)).setup().get();
        // Idling runs the fragment transactions the activity posted, before the detail container
        // is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.settings_details) instanceof SettingsViewOptionsFragment);
        // On an extra-large screen the About page (4) replaces the details pane beside the menu
        // instead of starting an activity, and the selection moves from entry 3 to entry 4.
        menu(main).menuItems[4].performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.settings_details) instanceof SettingsAboutFragment);
        assertTrue(menu(main).menuItems[4].isSelected());
        assertFalse(menu(main).menuItems[3].isSelected());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        backend.login();
        SettingsAbout about = page(4, SettingsAbout.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.page_version)).getText().toString());
    }

    @Test
    public void viewOptionsPersist() throws Exception {
        backend.login();
        SettingsViewOptions options = page(3, SettingsViewOptions.class);
        // Clicking option button 1 switches the now line off, as the check of nowLineEnabled below
        // expects.
        options.findViewById(R.id.page_optionbutton1).performClick();
        ((RadioGroup) options.findViewById(R.id.radiogroup)).check(R.id.radiobutton3);
        // Finishing and building a fresh activity proves the choices were persisted, not just held
        // by the first instance.
        options.finish();

        SettingsViewOptions again = Robolectric.buildActivity(SettingsViewOptions.class).setup().get();
        SettingsViewOptionsFragment page = (SettingsViewOptionsFragment) again.getSupportFragmentManager().getFragments().get(0);
        assertFalse(page.nowLineEnabled);
        assertEquals(R.id.radiobutton3, ((RadioGroup) again.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
    }

    /** On a phone-size screen a page left after the device was turned logs its close, which clears the trigger. */
    @Test
    public void aPageLeftAfterARotationLogsItsClose() throws Exception {
        backend.login();
        // Setting the static last orientation to portrait while the configuration is landscape
        // makes the page see a rotation.
        TwinTVBaseFragment.lastOrientation = Configuration.ORIENTATION_PORTRAIT;
        ActivityController<SettingsAbout> about = Robolectric.buildActivity(SettingsAbout.class).setup();
        TwinTVBaseActivity.setTrigger(new ActionEvent(EventCategory.key, "KEYCODE_BACK"));
        about.pause();
        // Pausing the page after the rotation logs its close, and logging clears the trigger that
        // was set before.
        assertNull(TwinTVBaseActivity.lastTrigger);
    }
}
