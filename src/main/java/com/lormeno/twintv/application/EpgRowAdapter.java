/*
 * Supplies one row per channel to the EPG list. Each row shows the channel view next to a
 * horizontal list of that channel's events. The overview creates the row's event adapter, a loader
 * keyed by the channel number fills it, and the zw:events handler preloads it at the overview's
 * selected time. Each change in the event adapter's data posts a RowPlaceTask to the overview's
 * list, so the rows line up with the selected time.
 */
package com.lormeno.twintv.application;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.adapter.FilteredAdapter;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.views.components.OneRow;
import com.lormeno.twintv.ui.views.items.EpgChannelStyle;
import com.lormeno.twintv.ui.views.items.EpgChannelView;

import it.sephiroth.android.library.widget.HListView;

import junit.framework.Assert;

final class EpgRowAdapter extends FilteredAdapter {

    final EpgOverview overview;

    EpgRowAdapter(final EpgOverview overview, final Catalog catalog) {
        super(catalog);
        this.overview = overview;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final ContentItem2 item = getContentItem(position);
        // Every item in the catalog must be a Channel, because the casts below depend on it.
        Assert.assertTrue(item instanceof Channel);

        // Each row gets its own AppContext copy of the shared pager, set to this row's position.
        final AppContext pager = new AppContext(EpgOverview.pager, false);
        pager.setPosition(position);
        final OneRow result;

        // A recycled view is assumed to be a OneRow from the same layout. Only a newly inflated
        // row needs its event height set, because a recycled row already has it.
        if (convertView != null)
            result = (OneRow) convertView;
        else {
            result = (OneRow) View.inflate(overview, R.layout.oneepgrow, null);
            result.setEventHeight(overview.eventHeight);
        }

        EpgChannelView epgChannelView = (EpgChannelView) result.findViewById(R.id.epgchannelview);
        // The recycled row's previous logo is dropped before the new channel is bound.
        epgChannelView.clearLogo();
        epgChannelView.bindChannel(pager, (Catalog) item, EpgChannelStyle.DEFAULT);
        epgChannelView.clearGroup(parent);

        final HListView rowListView = (HListView) result.findViewById(R.id.row_horizontallistview);
        CatalogAdapter rowAdapter = (CatalogAdapter) overview.createEventAdapter(pager, (Channel) item);
        rowListView.setAdapter(rowAdapter);
        // The event list can scroll half a screen width past either end.
        rowListView.setOverscrollDistance(DisplayUtils.getScreenWidth() / 2);
        final Channel channelRow = (Channel) item;
        final String id = new ContentReference(channelRow.getUri()).getTarget().getId();
        // The channel number is also the loader id, so the same loader is found again for this
        // channel.
        int index = channelRow.getNumber();
        rowAdapter.selectChannel(index);
        Bundle params = new Bundle();
        params.putSerializable("channelId", id);
        // the rows are placed at the selected time once their events are there, also when the
        // channel's loader has them already (a list chosen in place): initLoader hands them at once
        rowAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                overview.listView.post(new RowPlaceTask(overview));
            }
        });
        // initLoader reuses an existing loader with this id instead of starting a new one, and
        // rowAdapter receives its callbacks.
        overview.getSupportLoaderManager().initLoader(index, params, rowAdapter);
        // The row list's previous preload task is handed to preload, and the task it returns is
        // kept on the list.
        rowListView.setPreloadTask(HandlerRegistry.getInstance().getContentHandlers(
                new ContentReference("zw:events"))[0].preload(
                rowListView.getPreloadTask(), id, overview.selectedTime));
        rowListView.setOnScrollListener(overview);

        return result;
    }

}
