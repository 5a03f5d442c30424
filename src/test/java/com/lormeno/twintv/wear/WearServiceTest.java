/*
 * Drives WearService as a watch would: each test feeds it Watch.message objects through
 * onMessageReceived and reads what it published with Watch.dataItem. The tests run against a
 * StandInBackend rule and a SetTopBox whose app settings are copied into Preferences before the
 * service is created. Device discovery and key presses finish asynchronously, so those steps poll
 * with await and advance the main looper. The catalogue, channel and reminder steps are checked
 * right after each message. After each test SnmpHandler is reset and the box stopped.
 */
package com.lormeno.twintv.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backendstub.StandInBackend;
import backendstub.stb.SetTopBox;

import com.google.android.gms.wearable.Watch;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.SnmpHandler;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The phone's side of the watch: the watch's messages handed to the service, its answers read back. */
@RunWith(RobolectricTestRunner.class)
public class WearServiceTest {
    @Rule
    public StandInBackend backend = new StandInBackend();
    private SetTopBox box;
    private WearService service;

    /**
     * Polls the condition up to 100 times, 50 ms apart (about 5 s), stopping as soon as it holds.
     * A final call is then asserted, so a condition still false after the wait fails the test; an
     * exception from the condition propagates.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Before
    public void start() throws Exception {
        box = new SetTopBox("Living room", 0, 0, 0);
        for (Map.Entry<String, String> setting : box.appSettings().entrySet()) {
            Preferences.putString(setting.getKey(), setting.getValue());
        }
        service = Robolectric.buildService(WearService.class).create().get();
    }

    @After
    public void stop() throws Exception {
        SnmpHandler.reset();
        box.stop();
    }

    @Test
    public void theWatchPicksTheBoxAndItsKeysReachIt() throws Exception {
        service.onMessageReceived(Watch.message("/getDevices", null));
        // Waits until discovery has listed exactly one device. The main looper is then advanced by
        // one second so tasks posted to it run before the device's data item is read.
        await(() -> SnmpHandler.getInstance().getRemoteDevices().size() == 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Map<String, Object> device = Watch.dataItem("/device/0");
        assertEquals("Living room", device.get("deviceName"));

        // The watch chooses the box by the deviceIP it was sent in the /device/0 data item.
        service.onMessageReceived(Watch.message("/setAsActiveDevice", (String) device.get("deviceIP")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(InetAddress.getLoopbackAddress(), SnmpHandler.getInstance().getActiveDevice().getAddress());

        // The watch's "pause" command must reach the box as the single key "playpause"; await
        // waits until the box's recorded keys are exactly that list.
        service.onMessageReceived(Watch.message("/remoteCommand", "pause"));
        await(() -> box.getKeys().equals(Arrays.asList("playpause")));
    }

    @Test
    public void theWatchBrowsesMoviesDownToANodesFilms() throws Exception {
        backend.login();
        // Each reply's catalogContentReference is sent back to go one level deeper. root gives
        // Movies at /VODCatalog/0, Movies gives Family at /VODCatalog/1, and Family's films land
        // under /VODMovie, checked at index 1.
        service.onMessageReceived(Watch.message("/getVODItems", "root"));
        assertEquals("Movies", Watch.dataItem("/VODCatalog/0").get("catalogTitle"));
        service.onMessageReceived(Watch.message("/getVODItems", (String) Watch.dataItem("/VODCatalog/0").get("catalogContentReference")));
        assertEquals("Family", Watch.dataItem("/VODCatalog/1").get("catalogTitle"));
        service.onMessageReceived(Watch.message("/getVODItems", (String) Watch.dataItem("/VODCatalog/1").get("catalogContentReference")));
        assertEquals("River Song", Watch.dataItem("/VODMovie/1").get("movieTitle"));
    }

    @Test
    public void theWatchGetsTheChannelsAndSetsChecksAndRemovesAReminderOfAProgramme() throws Exception {
        backend.home(true);
        service.onMessageReceived(Watch.message("/getChannels", null));
        assertEquals("Demo News", Watch.dataItem("/channel/0").get("channelTitle"));
        assertEquals("Demo Sport", Watch.dataItem("/channel/2").get("channelTitle"));
        assertEquals("zw:channels/103", Watch.dataItem("/channel/2").get("channelContentReference"));

        // a reminder of a sport programme, as the watch sets, checks and removes it: by the
        // reference its day view was sent; the view's last programme (tomorrow's first), as the
        // reminder of one that has ended is dropped
        service.onMessageReceived(Watch.message("/getDayView", "zw:channels/103"));
        // Counts up from index 0 while the next /dayProgram item exists, ending on the highest
        // contiguous index, the day view's last programme.
        int last = 0;
        while (Watch.dataItem("/dayProgram/" + (last + 1)) != null) {
            last++;
        }
        String program = (String) Watch.dataItem("/dayProgram/" + last).get("programContentReference");
        // The payload is the programme reference followed directly by the marker
        // CHANNELCONTENTREFERENCE: and the channel reference.
        String payload = program + "CHANNELCONTENTREFERENCE:zw:channels/103";
        // hasReminder is checked before, after setting and after removing, which shows that
        // /setReminder created the reminder and /removeReminder deleted it.
        assertFalse(ContentLoader.hasReminder(program, "zw:channels/103"));
        service.onMessageReceived(Watch.message("/setReminder", payload));
        assertTrue(ContentLoader.hasReminder(program, "zw:channels/103"));
        service.onMessageReceived(Watch.message("/removeReminder", payload));
        assertFalse(ContentLoader.hasReminder(program, "zw:channels/103"));
    }
}
