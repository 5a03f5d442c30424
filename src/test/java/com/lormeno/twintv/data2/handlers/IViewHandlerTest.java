/*
 * Drives IViewHandler against the back end the JUnit rule runs. Each test first calls
 * backend.login(), which returns the Household and fills the Session singleton. The tests then go
 * through the handler singleton or HandlerRegistry. They cover token re-login, recovery after a
 * server-side logout, per-channel and per-feature entitlement, the channel-list route, keyword
 * search, bookmarks and the registry's handler arrays. Some tests call the back end's URLs
 * directly to change server state behind the handler's back.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import backendstub.StandInBackend;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.Household;

import java.net.URL;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IM handler against the back-end stand-in: login, sessions, licences and the handler routes. */
@RunWith(RobolectricTestRunner.class)
public class IViewHandlerTest {
    /**
     * The back end the rule runs for each test; its stub's base URL is used for the direct HTTP
     * calls below.
     */
    @Rule
    public StandInBackend backend = new StandInBackend();

    @Test
    public void loginJoinsTheHouseholdToTheConfiguredCommunityAndKeepsItsToken() throws Exception {
        Household household = backend.login();

        assertEquals("hh-demo", household.getId());
        Community community = (Community) household.getCommunities().get(0);
        // Login also added the household's community to the session's community list.
        assertTrue(Session.getInstance().getCommunities().contains(community));
        assertEquals("community-all", community.getId());
        // The next start logs in with the stored token, without a screen.
        assertEquals("hh-demo", IViewHandler.getInstance().login().getId());
    }

    @Test
    public void aLostSessionLogsInAgainAndTheWriteGoesThrough() throws Exception {
        Household household = backend.login();
        IViewHandler handler = IViewHandler.getInstance();
        // The current session id is kept so the test can end it on the server and later check that
        // the handler moved to a new one.
        String lost = handler.getSessionId();
        // This logs out at the back end directly, bypassing the handler, so the handler still
        // holds a session the server no longer accepts.
        new URL(backend.stub.getBaseUrl() + "/im/OperatorModule/operator/Operator?ACTION=logout&PLATFORM_SESSION=" + lost)
                .openStream().close();

        household.setPinCode("4321");
        // This write is sent on the dead session. The assertions below expect the handler to log
        // in again and retry rather than fail.
        handler.updateHousehold(household);

        assertNotEquals(lost, handler.getSessionId());
        // A fresh login reads the household back, which shows that the retried write reached the
        // back end.
        assertEquals("4321", handler.login("demo", "demo").getPinCode());
    }

    @Test
    public void onlyWhatTheDataGrantsIsEntitled() throws Exception {
        backend.login();
        IViewHandler handler = IViewHandler.getInstance();
        Channel news = null;
        Channel sport = null;
        for (Object item : Session.getInstance().getChannels()) {
            Channel channel = (Channel) item;
            if ("ch-news".equals(channel.getId())) news = channel;
            if ("ch-sport".equals(channel.getId())) sport = channel;
        }
        // The licence data grants ch-news but not ch-sport. isEntitled reports this as an
        // EntitlementResult rather than throwing.
        assertEquals(EntitlementResult.ok, handler.isEntitled(news));
        assertEquals(EntitlementResult.noLicense, handler.isEntitled(sport));
        // The licence file enables no feature bundle.
        assertEquals(EntitlementResult.noLicense, handler.isEntitled(Feature.fSearch));
    }

    @Test
    public void withoutTheChannelListsLicenceTheHouseholdsOwnListsAreNotAskedFor() throws Exception {
        backend.login();
        IViewHandler handler = IViewHandler.getInstance();
        // a list of the household's own, kept by the back end (made on a licensed device)
        new URL(backend.stub.getBaseUrl() + "/im/OperatorModule/operator/ServiceList?ACTION=createServiceList&name=Mine&channelIds=ch-news&PLATFORM_SESSION="
                + handler.getSessionId()).openStream().close();

        // The result equals the configured channel root's items, so the household's own list Mine,
        // created above, is not among them.
        List lists = handler.getItems(new ContentReference("zw:channelcatalogs"));
        assertEquals(Session.getInstance().getConfig().getChannelRoot().getItems(), lists);
    }

    @Test
    public void aKeywordSearchFindsTheGuideEventsWithIt() throws Exception {
        backend.login();
        List events = IViewHandler.getInstance().getItems(new ContentReference("zw:events?keywords=Debate"));

        // This checks for a non-empty result first, because the loop below would pass on an empty
        // list.
        assertTrue(events.size() > 0);
        for (Object event : events) {
            assertEquals("Late Debate", ((Event) event).getTitle().toString());
        }
    }

    @Test
    public void theHouseholdsBookmarkIsReadBack() throws Exception {
        backend.login();
        // The Asset is built from its id alone; the bookmark, 600, comes from the household's data
        // at the back end.
        assertEquals(600, IViewHandler.getInstance().getBookmark(new Asset("movie-river")));
    }

    @Test
    public void everyHandlerTheSettingsNameBuildsIntoItsRegistryArray() throws Exception {
        backend.login();
        HandlerRegistry registry = HandlerRegistry.getInstance();
        Object[][] arrays = {registry.getMessageHandlers(), registry.getServiceListHandlers(),
                registry.getPersistentStorageHandlers(), registry.getLoggingHandlers(), registry.getLicensingHandlers(),
                registry.getRecordingHandlers(), registry.getReminderHandlers(), registry.getHouseholdHandlers(),
                registry.getRecentSearchHandlers(), registry.getShareHandlers(), registry.getRecommendationHandlers()};
        // Each slot of each array must hold a built handler. The message is the array's runtime
        // class name, so a failure shows which kind of array held a null.
        for (Object[] handlers : arrays) {
            for (Object handler : handlers) {
                assertNotNull(handlers.getClass().getSimpleName(), handler);
            }
        }
        // The service-list slot holds the IViewHandler singleton itself, not a second instance.
        assertSame(IViewHandler.getInstance(), registry.getServiceListHandlers()[0]);
    }
}
