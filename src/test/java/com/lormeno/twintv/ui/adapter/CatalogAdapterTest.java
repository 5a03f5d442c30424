/*
 * Builds a CatalogAdapter for one channel over a three-hour window starting at 20:00. It feeds two
 * event rows through onLoadFinished and checks the count, the item fields and the lookup from time
 * to position, then onLoaderReset empties the adapter. Time values go into the cursor in seconds
 * and durations in minutes.
 */
package com.lormeno.twintv.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.text.format.Time;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui.views.items.CatalogType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel row of the guide (J7): the events the loader delivers, found by time. */
@RunWith(RobolectricTestRunner.class)
public class CatalogAdapterTest {

    /**
     * The column order must match the values that row() produces, position by position.
     */
    private static final String[] COLUMNS = { "_id", "title", "eventId", "assetId", "csi", "start", "duration",
            "overviewImage", "genre", "rating", "flags", "seriesInfo" };

    /**
     * Title and eventId are stored as byte arrays, and id 2 gives the eventId "e2". start is in
     * seconds and the duration in minutes.
     */
    private static Object[] row(int id, String title, long start, int minutes) {
        return new Object[] { id, title.getBytes(), ("e" + id).getBytes(), null, 0, start, minutes, null, "news", 2, 0,
                null };
    }

    @Test
    public void loadedEventsAreFoundByTime() {
        Time start = new Time();
        // Time.set takes second, minute, hour, day, month and year, and months count from zero.
        start.set(0, 0, 20, 5, 2, 2014);
        Time end = new Time(start);
        // After normalize the end is 23:00 on the same day.
        end.hour += 3;
        end.normalize(false);
        // Milliseconds divided by 1000 give seconds, the unit of the start column.
        long t0 = start.toMillis(false) / 1000L;
        Channel news = new Channel("ch-news", "news", "News", null, false, false, false, false, false, null);
        // The link's last segment, "101", is what the events later report as their channel id.
        news.setLink("zw:channels/101");
        CatalogAdapter row = new CatalogAdapter(RuntimeEnvironment.getApplication(), null, news, CatalogType.CHANNEL,
                start, end, start, true);
        // Before any load, the lookup still answers position 0.
        assertEquals(0, row.getPositionForTime(t0));

        MatrixCursor events = new MatrixCursor(COLUMNS);
        events.addRow(row(1, "News", t0, 30));
        events.addRow(row(2, "Film", t0 + 1800, 90));
        row.onLoadFinished(null, events);

        assertEquals(2, row.getCount());
        Event film = (Event) row.getItem(1);
        assertEquals("Film", film.getTitle());
        // The end is derived from the start plus the duration: t0 + 1800 + 5400 = t0 + 7200, which
        // is 22:00.
        assertEquals(t0 + 1800 + 90 * 60, film.getEnd());
        // the row's events belong to its channel
        assertEquals("101", film.getChannelId());
        // 20:45 is within the film; a time after the last event gives the last event
        assertEquals(1, row.getPositionForTime(t0 + 2700));
        // t0 + 5 h is 01:00, past both the window and the film's end.
        assertEquals(1, row.getPositionForTime(t0 + 5 * 3600));

        // After reset the count drops to 0; the test closes the cursor itself afterwards.
        row.onLoaderReset(null);
        assertEquals(0, row.getCount());
        events.close();
    }
}
