/*
 * Logs in through the StandInBackend rule and reads the zw:recommendations list from
 * XRoadMediaHandler. It checks the movie-comet entry and its playback address, then dislikes it
 * and polls until the list no longer holds it. drop() resets the handler singleton after each
 * test.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backendstub.StandInBackend;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.model.ContentReference;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recommender handler against the back-end stand-in, at the address its settings name. */
@RunWith(RobolectricTestRunner.class)
public class XRoadMediaHandlerTest {
    @Rule
    public StandInBackend backend = new StandInBackend();

    @After
    public void drop() {
        XRoadMediaHandler.reset();
    }

    @Test
    public void aDislikedMovieLeavesTheRecommendations() throws Exception {
        backend.login();
        XRoadMediaHandler recommender = XRoadMediaHandler.getInstance();
        ContentReference recommendations = new ContentReference("zw:recommendations");
        Asset comet = null;
        // Items come back untyped. The loop keeps the asset whose id is movie-comet, and comet
        // stays null if none matches.
        for (Object item : recommender.getItems(recommendations)) {
            if ("movie-comet".equals(((ContentItem2) item).getId())) comet = (Asset) item;
        }
        // The playback address is built on the server's base URL.
        assertEquals(backend.stub.getBaseUrl() + "/streams/recommended.m3u8", comet.getPlaybackUrl());

        recommender.rate(comet, false);
        List<String> ids = ids(recommender.getItems(recommendations));
        // The removal may show only after the rating has been handled, so the list is reread every
        // 100 ms for up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; ids.contains("movie-comet") && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            ids = ids(recommender.getItems(recommendations));
        }
        assertFalse(ids.contains("movie-comet"));
        // movie-dragon still being listed shows that only the disliked movie is dropped.
        assertTrue(ids.contains("movie-dragon"));
    }

    private static List<String> ids(List items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) ids.add(((ContentItem2) item).getId());
        return ids;
    }
}
