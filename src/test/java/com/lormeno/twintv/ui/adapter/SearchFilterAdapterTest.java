/*
 * Wraps an ArrayAdapter of Asset rows in a SearchFilterAdapter that exposes only the rows whose
 * title contains the filter text, ignoring case and keeping the wrapped order. An empty text keeps
 * every row. The second test registers an observer and then checks that a row added to the wrapped
 * adapter passes through the filter too.
 */
package com.lormeno.twintv.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;
import android.widget.ArrayAdapter;

import com.lormeno.twintv.data.entities.Asset;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search box of the channel selector and start-over popups: rows whose title holds the text. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterAdapterTest {

    /**
     * Each call builds a new list, so the two tests share no rows.
     */
    private static ArrayAdapter<Asset> channels() {
        return new ArrayAdapter<Asset>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                new ArrayList<Asset>(Arrays.asList(new Asset("1", "BBC News"), new Asset("2", "Sport 1"), new Asset("3", "news 24"))));
    }

    @Test
    public void showsRowsWhoseTitleHoldsTheTextIgnoringCase() {
        SearchFilterAdapter filtered = new SearchFilterAdapter(channels(), "NEWS");
        // "BBC News" and "news 24" contain "NEWS" ignoring case, but "Sport 1" does not.
        assertEquals(2, filtered.getCount());
        assertEquals("1", ((Asset) filtered.getItem(0)).getId());
        assertEquals("3", ((Asset) filtered.getItem(1)).getId());
        assertEquals(3, new SearchFilterAdapter(channels(), "").getCount());
    }

    @Test
    public void followsChangesOfTheWrappedList() {
        ArrayAdapter<Asset> channels = channels();
        SearchFilterAdapter filtered = new SearchFilterAdapter(channels, "news");
        // The observer is registered before the wrapped list changes, and the filtered rows are
        // only checked after that change.
        filtered.registerDataSetObserver(new DataSetObserver() { });
        channels.add(new Asset("4", "Newsroom"));
        // "Newsroom" contains "news" ignoring case and is appended as the third match.
        assertEquals(3, filtered.getCount());
        assertEquals("4", ((Asset) filtered.getItem(2)).getId());
    }
}
