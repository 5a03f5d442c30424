/*
 * Checks that a Like action on an asset reaches the recommender. The test logs in, points the
 * recommender root preference at the back end and runs Like on a one-item catalog. It then polls
 * the back end's recommendations text until the liked title appears.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertTrue;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J25: LIKE on a film rates it for the household at the recommender, which then recommends its genre for it. */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {
    @Rule
    public StandInBackend backend = new StandInBackend();

    /**
     * Reads the recommendations for the hh-demo profile in the zwDefault context straight from the
     * back end. try-with-resources closes the stream even when reading fails.
     */
    private String recommendations() throws Exception {
        try (InputStream in = new URL(backend.stub.getBaseUrl() + "/recommendations?context=zwDefault&profile=hh-demo").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void likedFilmIsRatedAtTheRecommender() throws Exception {
        backend.login();
        // The registry singleton is cleared after login, so the registry the Like uses is not the
        // one that existed before this point.
        HandlerRegistry.instance = null;
        Preferences.putString("xroad.recommender_root", backend.stub.getBaseUrl());
        Asset river = new Asset("movie-river", "River Song");

        // Like acts on the context's catalog, whose only item is River Song. The menu group and
        // the last argument are passed as null.
        new Action("Like", null, KeyAction.LIKE, false).execute(new AppContext((MenuGroup) null, new Catalog(Arrays.asList(river))),
                new ActionEvent(EventCategory.ui, "Like"), null);
        // The rating is sent asynchronously. The loop polls up to 500 times, 20 ms apart (about 10
        // s), and idles the main looper each time so that posted work runs.
        for (int i = 0; i < 500 && !recommendations().contains("You liked River Song"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The check repeats after the loop, because the loop also ends on timeout.
        assertTrue(recommendations().contains("You liked River Song"));
    }
}
