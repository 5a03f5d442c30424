package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: the menu's Channels opens the grid of the TV channels. */
@RunWith(RobolectricTestRunner.class)
public class ChannelOverviewBrowseTest {

    @Rule
    public StandInBackend backend = new StandInBackend();

    @Test
    public void theGridShowsTheChannels() throws Exception {
        Activity grid = StandInBackend.openFromMenu((TwinTVBaseActivity) backend.home(true), "Channels");

        assertTrue(grid instanceof ChannelOverview);
        assertEquals("TV channels", ((TextView) grid.findViewById(R.id.page_servicelist)).getText().toString());
        GridView channels = (GridView) grid.findViewById(R.id.page_gridview);
        View kids = channels.getChildAt(1);
        assertEquals("Demo Kids", ((AbstractMediaItemView) kids).getItem().getTitle().toString());
        // the cell is as high as its layout, room for the logo above the name
        assertEquals(grid.getResources().getDimensionPixelSize(R.dimen.epgchannelview_height), kids.getHeight());
        // a tap plays the channel (PlayerRouteTest); its days are among its options (ItemActionsDialogTest)
    }

    @Test
    public void aGridOpenedBeforeTheGuideDataArrivesShowsTheChannelsWhenItComes() throws Exception {
        // a channel without events is hidden until the guide's data brings them
        Activity grid = StandInBackend.openFromMenu((TwinTVBaseActivity) backend.home(false), "Channels");
        GridView channels = (GridView) grid.findViewById(R.id.page_gridview);
        for (long end = System.currentTimeMillis() + 20000; channels.getChildCount() < 2 && System.currentTimeMillis() < end; )
            StandInBackend.idle(200);
        assertEquals("Demo Kids", ((AbstractMediaItemView) channels.getChildAt(1)).getItem().getTitle().toString());
    }
}
