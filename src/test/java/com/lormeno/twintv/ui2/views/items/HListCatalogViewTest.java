/*
 * Builds a FragmentActivity under Robolectric, initialises AppHelper with it and installs
 * TestEventsHandler. It then binds an HListCatalogView row to one channel with a ten-hour window
 * and checks the request the row passed to the handler: the channel id and the window bounds in
 * seconds. The handler is installed before the row is bound and read back through getInstance
 * afterwards. dropHandlers uninstalls it after each test.
 */
package com.lormeno.twintv.ui2.views.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.text.format.Time;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.TestEventsHandler;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel row of the detail screen (J10): bound to a time window, it asks the guide for that window's events. */
@RunWith(RobolectricTestRunner.class)
public class HListCatalogViewTest {

    @After
    public void dropHandlers() {
        TestEventsHandler.uninstall();
    }

    @Test
    public void channelRowLoadsTheEventsOfItsWindow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        AppHelper.initialize(activity);
        TestEventsHandler.install();
        Channel channel = new Channel("c12", "one", "One", null, false, false, false, false, false, null);
        channel.setLink("zw:channels/c12");
        new Session().getChannels().add(channel);
        Time start = new Time();
        // Time.set takes second, minute, hour, day of month, zero-based month and year, so the
        // window opens at 20:00:00.
        start.set(0, 0, 20, 5, 2, 2014);
        Time end = new Time(start);
        // Hour 20 plus 10 gives 30, which normalize rolls over to 06:00 of the following day;
        // passing false makes it honour the isDst field rather than ignore it.
        end.hour += 10;
        end.normalize(false);

        HListCatalogView row = new HListCatalogView(activity, null);
        row.setTimeRange(start, end, start);
        row.bind(null, null, new AppContext((MenuGroup) null, channel), channel, ItemLevel.LEVEL2ITEM, -1, 0, 0, 0,
                false);

        assertTrue(row.getAdapter() instanceof CatalogAdapter);
        assertEquals("c12", TestEventsHandler.getInstance().channelId);
        // the loader takes events starting strictly after its from time: one before the window's start
        assertEquals(start.toMillis(false) / 1000L - 1, TestEventsHandler.getInstance().from);
        // Both bounds are Unix seconds, toMillis divided by 1000; unlike the lower bound, the
        // upper one is exactly the window's end.
        assertEquals(end.toMillis(false) / 1000L, TestEventsHandler.getInstance().to);
    }
}
