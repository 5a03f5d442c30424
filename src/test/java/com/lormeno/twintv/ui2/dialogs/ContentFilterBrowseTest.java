/*
 * Checks, with Robolectric and the StandInBackend rule, that the Movies page's filter button
 * narrows the first channel catalogue. The test reads the titles, opens the popup, selects its
 * first entry, closes it and reads the titles again. The helper reads the shared Session on every
 * call, so it sees whatever the filter changed without keeping a reference between reads.
 */
package com.lormeno.twintv.ui2.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import backendstub.StandInBackend;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J19: the title bar's filter keeps only what the household may watch in the channel lists. */
@RunWith(RobolectricTestRunner.class)
public class ContentFilterBrowseTest {
    /** The filter is a licensed bundle: this test's household owns it. */
    @Rule
    public StandInBackend backend = new StandInBackend(
            "module-license.properties", "fFiltering.status=disabled", "fFiltering.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|extras");

    /**
     * Loads the items of the first catalogue under the configured channel root again on each call
     * and returns their titles. Raw List types make the casts explicit, and an empty root would
     * make get(0) throw.
     */
    private static List channels() {
        List titles = new ArrayList();
        for (Object channel : ((Catalog) Session.getInstance().getConfig().getChannelRoot().getItems().get(0)).loadItems())
            titles.add(((ContentItem2) channel).getTitle());
        return titles;
    }

    @Test
    public void licensedOnlyFilterDropsTheChannelNotSubscribed() throws Exception {
        // Opens the Movies entry from a home screen built by the rule.
        Activity movies = StandInBackend.openFromMenu(backend.home(false), "Movies");
        // Before any filtering all three demo channels are listed, in this order.
        assertEquals(Arrays.asList("Demo News", "Demo Kids", "Demo Sport"), channels());
        View button = movies.findViewById(R.id.page_filtering);
        // The button must be shown before clicking it tests anything.
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        ContentFilterPopup popup = (ContentFilterPopup) ShadowDialog.getLatestDialog();
        // Only the position matters to the test: 0 is the first filter entry, so null views and id
        // 0 are passed.
        popup.onItemClick(null, null, 0, 0);
        // The popup is closed with its own close button before the titles are read again.
        popup.findViewById(R.id.d_popover_close).performClick();

        // the sport channel needs the sport subscription, which the household lacks
        assertEquals(Arrays.asList("Demo News", "Demo Kids"), channels());
    }
}
