package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.text.format.Time;

import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.views.items.CatalogType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide's time strip: half-hour ticks over the guide's window, found by time like events. */
@RunWith(RobolectricTestRunner.class)
public class EpgLoaderTest {

    @Test
    public void oneTickPerHalfHourAndATimeFindsItsTick() {
        AppHelper.initialize(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        Time min = new Time();
        min.set(0, 0, 20, 5, 2, 2014);
        Time max = new Time(min);
        max.hour += 2;
        max.normalize(false);
        EpgLoader strip = new EpgLoader(null, RuntimeEnvironment.getApplication(), null, CatalogType.CHANNEL, min, max, min);
        long start = min.toMillis(false) / 1000L;

        assertEquals(4, strip.getCount());
        Event third = (Event) strip.getItem(2);
        assertEquals(start + 3600, third.getStart());
        assertEquals(start + 5400, third.getEnd());
        // 21:10 lies in the 21:00 tick; a time past the strip gives the last tick
        assertEquals(2, strip.getPositionForTime(start + 4200));
        assertEquals(3, strip.getPositionForTime(start + 3 * 3600));
        // 21:10 lies 10 minutes into its tick
        assertEquals(10L * DisplayUtils.getMinutesPixelSize(), strip.getOffsetForTime(start + 4200));
    }
}
