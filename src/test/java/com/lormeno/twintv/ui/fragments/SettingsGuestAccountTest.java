/*
 * Logs in as a guest household and opens the account settings page with the helpers of
 * SettingsPagesTest. It picks the Visitors community and presses the switch button. Then it checks
 * that the app restarted through Splash in the hh-visitor household. The rule adds that community
 * to operator.xml and both households to households.xml.
 */
package com.lormeno.twintv.ui.fragments;

import static com.lormeno.twintv.ui.fragments.SettingsPagesTest.await;
import static com.lormeno.twintv.ui.fragments.SettingsPagesTest.page;
import static com.lormeno.twintv.ui.fragments.SettingsPagesTest.started;
import static com.lormeno.twintv.ui.fragments.SettingsPagesTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.SettingsAccount;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.IViewHandler;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J23: the account page of a guest, with two guest communities to choose from. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SettingsGuestAccountTest {
    /**
     * The Visitors community is anonymous, and its anonymous user name and password match those of
     * the hh-visitor household below; the test expects switching to it to land in that household.
     * The guest household belongs to community-guest, the one it starts in.
     */
    @Rule public StandInBackend backend = new StandInBackend("operator.xml", "<Application ",
            "<Community x=\"c_visit\" id=\"community-visitors\" name=\"Visitors\" defaultLanguage=\"en\" anonymous=\"true\""
                    + " anonymousUsername=\"visitor\" anonymousPassword=\"visitor\"><Catalog x=\"cat_tv\"/></Community>\n  <Application ",
            "households.xml", "</households>",
            "<household id=\"hh-guest\" title=\"Guest\" userName=\"guest\" password=\"guest\" pinCode=\"\" token=\"token-guest\" tokenDays=\"30\" quota=\"0\" maxPlaybackSessions=\"1\">"
                    + "<community id=\"community-guest\"/></household>\n"
                    + "<household id=\"hh-visitor\" title=\"Visitor\" userName=\"visitor\" password=\"visitor\" pinCode=\"\" token=\"token-visitor\" tokenDays=\"30\" quota=\"0\" maxPlaybackSessions=\"1\">"
                    + "<community id=\"community-visitors\"/></household>\n</households>");

    @Test
    public void guestSwitchesToAnotherCommunity() throws Exception {
        backend.login("guest", "guest");
        final SettingsAccount account = page(1, SettingsAccount.class);
        // withText finds the row labelled Visitors in the community list; clicking it selects the
        // target before the switch button is pressed.
        withText(account.findViewById(R.id.page_communities), "Visitors").performClick();
        account.findViewById(R.id.page_switch_community).performClick();
        // The switch completes asynchronously, so await idles until the account page has started
        // its next activity.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(account).peekNextStartedActivity() != null;
            }
        });
        started(account, Splash.class);
        // Both the stored household id and the live handler's household are checked, so a switch
        // that updates only one of them fails.
        assertEquals("hh-visitor", Preferences.get("iView.householdId", null));
        assertEquals("Visitor", IViewHandler.getInstance().getHousehold().getName());
    }
}
