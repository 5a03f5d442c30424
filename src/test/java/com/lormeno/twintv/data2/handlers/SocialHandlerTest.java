/*
 * Shares an event that starts in an hour through the SHAREOTHER action. It checks that the chooser
 * the handler starts wraps a plain-text intent whose text names the event, its channel and its
 * start and end times. The share handler is chosen by the ShareInterface setting, and a test
 * household is installed. tearDown drops that household so the handler registry is rebuilt for
 * later tests.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25: sharing a coming event offers "Will watch <title> @ <channel> (<start> - <end>)" to the system chooser. */
@RunWith(RobolectricTestRunner.class)
public class SocialHandlerTest {

    @After
    public void tearDown() {
        TestHouseholdHandler.uninstall();
    }

    @Test
    public void comingEventIsSharedWithItsChannelAndTimes() throws Exception {
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.initialize(activity);
        Preferences.putString("ShareInterface", "SocialHandler");
        TestHouseholdHandler.install("0000");
        // Times are in seconds: the event starts 3600 s (one hour) from now and ends 1800 s after
        // that.
        int start = (int) (System.currentTimeMillis() / 1000) + 3600;
        Channel channel = new Channel("c1", "One", "One", null, false, false, false, false, false, null);
        ChannelEvent news = new ChannelEvent(new Event("e1", "Evening News", start, start + 1800, null, 0, 0, null, null), channel, 0);
        news.setChannelId("c1");
        // The channel lists the event as its only item, and setChannelId ties the event back to
        // channel c1.
        channel.setItems(Arrays.asList(news));

        new Action("ShareOther", null, KeyAction.SHAREOTHER, false).execute(new AppContext((MenuGroup) null, channel), new ActionEvent(EventCategory.ui, "ShareOther"), null);
        Intent chooser = null;
        // The share may start from posted work, so each round idles the main looper and then
        // checks for a started activity. 200 rounds of 10 ms wait about 2 seconds.
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }

        // The chooser carries the actual share intent in EXTRA_INTENT. A null chooser here means
        // none started in time, and the test fails.
        Intent share = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The expected times go through the same DateFormatter format, so no formatted time is
        // hard-coded.
        assertEquals("Will watch Evening News @ One (" + DateFormatter.format(news.getStartTime(), DateFormats.EVENT_TIME) + " - "
                + DateFormatter.format(news.getEndTime(), DateFormats.EVENT_TIME) + ")", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
