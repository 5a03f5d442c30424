/*
 * Chains section adapters into one list, each day as a SectionHeader followed by that day's
 * adapter, and build() runs once after all sections are added. The test checks that an empty day
 * shows no header row, and that positions, getItem and getAdapterAt map across sections. It also
 * checks that adding to a wrapped adapter notifies the list's observers and shifts the later
 * positions.
 */
package com.lormeno.twintv.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-over list: a header and the events per day, one position range over all days. */
@RunWith(RobolectricTestRunner.class)
public class ProgramListAdapterTest {

    @Test
    public void aDayWithoutEventsHasNoHeaderUntilItsEventsArrive() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayAdapter<String> yesterday = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ArrayAdapter<String> today = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("news", "film")));
        ProgramListAdapter list = new ProgramListAdapter();
        list.addSection(new SectionHeader(context, "Yesterday", yesterday));
        list.addSection(yesterday);
        list.addSection(new SectionHeader(context, "Today", today));
        list.addSection(today);
        list.build();
        // A one-element array lets the anonymous observer count the calls.
        final int[] changes = {0};
        list.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        // The count of 3 is today's header plus its two events; yesterday's header is left out
        // while yesterday's adapter is empty.
        assertEquals(3, list.getCount());
        // Section 2 is today's header in the order the sections were added, and nothing comes
        // before it yet.
        assertEquals(0, list.getPositionForSection(2));
        // Position 1 is "news", the first of today's events.
        assertSame(today, list.getAdapterAt(1));
        assertEquals("film", list.getItem(2));
        // Position 3 is past the end and gives null.
        assertNull(list.getAdapterAt(3));

        yesterday.add("sports");
        assertTrue(changes[0] > 0);
        // The count of 5 is two headers plus three events.
        assertEquals(5, list.getCount());
        // Position 0 is now yesterday's header, which is not enabled.
        assertFalse(list.isEnabled(0));
        assertEquals("sports", list.getItem(1));
        // Today's header moves down to 2, after yesterday's header and "sports".
        assertEquals(2, list.getPositionForSection(2));
    }
}
