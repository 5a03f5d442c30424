package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import backendstub.StandInBackend;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data2.licensing.EntitlementResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Espial handler against the back-end stand-in: operator login, device registration, subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class EspialHandlerTest {
    /** The test's own data subscribes the Espial user to the sport channel on OTT. */
    @Rule
    public StandInBackend backend = new StandInBackend("espial.xml", "<device id=\"demo-device\"/>",
            "<device id=\"demo-device\"/><subscription channel=\"103\" network=\"OTT\"/>");

    /** The device's id (ANDROID_ID, unset under Robolectric) names it to the back end. */
    @Before
    public void deviceId() {
        // Must run before login, because the handler names the device by this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "tablet-7");
    }

    @After
    public void drop() {
        // Resets the singleton, so the next test's login does not reuse this one's state.
        EspialHandler.reset();
    }

    @Test
    public void onlyChannelsSubscribedOnOttAreEntitled() throws Exception {
        backend.login();
        EspialHandler espial = EspialHandler.getInstance();

        // The Java literal is `operator.example\demo`, and the handler reports the user name
        // "demo".
        assertEquals("demo", espial.login("operator.example\\demo", "demo").getUserName());
        // The OTT subscription that the rule adds is expected to cover ch-sport, while ch-news has
        // none.
        assertEquals(EntitlementResult.ok, espial.isEntitled(channel("ch-sport")));
        assertEquals(EntitlementResult.noLicense, espial.isEntitled(channel("ch-news")));
    }

    @Test
    public void playingTakesALeaseAndStoppingCancelsIt() throws Exception {
        backend.login();
        EspialHandler espial = EspialHandler.getInstance();
        espial.login("operator.example\\demo", "demo");

        espial.startPlayback(channel("ch-sport"));
        // The lease id is read straight from the handler's field.
        assertNotNull(espial.playLeaseId);
        espial.stopPlayback(channel("ch-sport"));
        assertNull(espial.playLeaseId);
    }

    private static Channel channel(String id) {
        for (Object item : Session.getInstance().getChannels()) {
            if (id.equals(((Channel) item).getId())) return (Channel) item;
        }
        return null;
    }
}
