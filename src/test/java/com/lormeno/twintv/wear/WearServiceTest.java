package com.lormeno.twintv.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backendstub.stb.SetTopBox;

import com.google.android.gms.wearable.Watch;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.SnmpHandler;
import com.lormeno.twintv.data2.snmp.SnmpOids;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The phone's side of the watch: the watch's messages handed to the service, its answers read back. */
@RunWith(RobolectricTestRunner.class)
public class WearServiceTest {
    private SetTopBox box;
    private WearService service;

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Before
    public void start() throws Exception {
        box = new SetTopBox("Living room", 0, SnmpOids.DEVICE_PORT, SnmpOids.NOTIFICATION_PORT);
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        Preferences.putString("snmp.search_address", "127.0.0.1:" + box.getSearchPort());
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
        await(() -> SnmpHandler.getInstance().getRemoteDevices().size() == 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Map<String, Object> device = Watch.dataItem("/device/0");
        assertEquals("Living room", device.get("deviceName"));

        service.onMessageReceived(Watch.message("/setAsActiveDevice", (String) device.get("deviceIP")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(InetAddress.getLoopbackAddress(), SnmpHandler.getInstance().getActiveDevice().getAddress());

        service.onMessageReceived(Watch.message("/remoteCommand", "pause"));
        await(() -> box.getKeys().equals(Arrays.asList("playpause")));
    }
}
