package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;

import backendstub.StandInBackend;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.model.ContentReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide and VOD handler against the back-end stand-in: guide database download, VOD files. */
@RunWith(RobolectricTestRunner.class)
public class GuideCompilerHandlerTest {
    @Rule
    public StandInBackend backend = new StandInBackend();

    @After
    public void drop() {
        GuideCompilerHandler.reset();
    }

    @Test
    public void theDownloadedGuideDatabaseGivesAChannelsEvents() throws Exception {
        List events = downloadedEvents("101");
        Event evening = null;
        for (Object item : events) {
            if ("Evening News".equals(((Event) item).getTitle().toString())) evening = (Event) item;
        }
        assertEquals(7200, evening.getEnd() - evening.getStart());
        // The extended information comes from the channel's exteventinfo file.
        evening.setChannelId("101");
        GuideCompilerHandler.getInstance().lazyLoad(evening);
        assertEquals("Sam Reed, Ann Gray", evening.getActors());
    }

    @Test
    public void theGuideCursorKeepsTheChannelsEventsOfTheGenresInTheWindow() throws Exception {
        // A device creates the manifest's providers at start; Robolectric on first use.
        Robolectric.setupContentProvider(SqlDbProvider.class, "com.lormeno.twintv.d3.sqldbprovider");
        downloadedEvents("102");
        long from = System.currentTimeMillis() / 1000;
        // With other genres hidden too, the channel still shows only its own movies in the window,
        // not every channel's events.
        for (ArrayList excluded : new ArrayList[]{null, new ArrayList(Arrays.asList("Kids"))}) {
            Cursor cursor = GuideCompilerHandler.getInstance().getCursorLoader("102", from, from + 2 * 86400,
                    new ArrayList(Arrays.asList("Movie")), excluded).loadInBackground();

            assertEquals(2, cursor.getCount());
            while (cursor.moveToNext()) {
                assertEquals("Movie", cursor.getString(cursor.getColumnIndexOrThrow("genre")));
            }
            cursor.close();
        }
    }

    /** Logs in, starts the guide and waits for its database: a channel's events, no longer one placeholder. */
    private List downloadedEvents(String channel) throws Exception {
        backend.login();
        // The framework's clock (Time.setToNow) starts at 1970 under Robolectric: set it to now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        GuideCompilerHandler guide = GuideCompilerHandler.getInstance();
        ContentReference reference = new ContentReference("zw:channels/" + channel + "/events");
        List events = guide.getItems(reference);
        for (long end = System.currentTimeMillis() + 30000; events.size() <= 1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            events = guide.getItems(reference);
        }
        return events;
    }

    @Test
    public void aProductsEntriesAreNodesWhoseAssetLoadsItsStream() throws Exception {
        backend.login();
        GuideCompilerHandler guide = GuideCompilerHandler.getInstance();
        List entries = guide.getItems(new ContentReference("zw:products/movies/assets"));

        assertEquals(2, entries.size());
        assertTrue(entries.get(1) instanceof Catalog);
        Asset harbour = (Asset) ((Catalog) entries.get(0)).loadItems().get(0);
        assertEquals("movie-harbour", harbour.getId());
        guide.lazyLoad(harbour);
        assertEquals(backend.stub.getBaseUrl() + "/streams/movie-harbour.m3u8", harbour.getPlaybackUrl());
    }
}
