package com.lormeno.twintv.application;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.ui.adapter.FilteredAdapter;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.items.EpgChannelStyle;
import com.lormeno.twintv.ui.views.items.EpgChannelView;

/**
 * Simple adapter to supply channel items.
 */
final class ChannelAdapter extends FilteredAdapter {

    final ChannelOverview overview;

    /**
     * Create the adapter
     *
     * @param overview the owning screen
     * @param catalog the original catalog of channels
     */
    ChannelAdapter(final ChannelOverview overview, final Catalog catalog) {
        super(catalog);
        this.overview = overview;
    }

    @Override
    public int getCount() {
        final int cols = EpgChannelView.getNumColumns(overview);
        // Rounds up to whole rows. For example, 10 channels in 4 columns give 12 cells, and the
        // last 2 are padding.
        return cols * ((super.getCount() + cols - 1) / cols);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View result = null;
        int index = position;
        boolean visible = true;

        // for rtl, channels go from right to left, but the available space goes from left to right
        if (RtlHelper.isRtl()) {
            final int cols = EpgChannelView.getNumColumns(overview);
            // Mirrors the column within its row. With 4 columns, position 5 (row 1, column 1) maps
            // to index 6.
            index = (index / cols) * cols + (cols - index % cols - 1);
        }

        // padding cells at the end of the last row stay invisible
        if (index >= super.getCount()) {
            visible = false;
            // Index 0 only gives the invisible padding cell a valid item to bind.
            index = 0;
        }

        final ContentItem2 item = getContentItem(index);
        if (item instanceof Catalog) {
            final AppContext pager = new AppContext(ChannelOverview.navigationState, false);
            pager.setPosition(index);

            if (convertView != null && convertView instanceof EpgChannelView)
                result = convertView;
            else
                // inflated for the grid, so the cell keeps the layout's height
                result = LayoutInflater.from(overview).inflate(R.layout.epgchannelview, parent, false);

            ((EpgChannelView) result).bindChannel(pager, item, EpgChannelStyle.DEFAULT);
            result.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        return result;
    }

}
