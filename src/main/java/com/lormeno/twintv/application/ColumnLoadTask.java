/*
 * Builds the items for one column off the UI thread and binds them to a horizontal list
 * afterwards. For a channel, it preloads that channel's events for a reference day, then builds
 * one day catalog per EPG day through ColumnDetail.buildDayCatalog and records the starting row.
 * Any other item must already be a Catalog and is used as it is. The list view arrives as the
 * first element of a View[] params array. onPostExecute binds it at the selected child index, or
 * at the pending row when no child is selected.
 */
package com.lormeno.twintv.application;

import android.text.format.Time;
import android.view.View;

import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.data2.util.TimeUtils;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Background task for loading a single column.
 */
final class ColumnLoadTask extends BackgroundTask {

    final ColumnDetail columnDetail;
    final ContentItem2 item;
    final AppContext callback;
    final View view;

    private View listView;
    private Catalog channelItems;

    ColumnLoadTask(final ColumnDetail columnDetail, final ContentItem2 item,
                   final AppContext callback, final View view) {
        this.columnDetail = columnDetail;
        this.item = item;
        this.callback = callback;
        this.view = view;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        listView = ((View[]) params)[0];
        if (item instanceof Channel) {
            final List<ContentItem2> items = new ArrayList<>(columnDetail.epgDays);
            final Time referenceDay = new Time();
            // nowTime is in seconds since the epoch: the current millis are divided by 1000 here,
            // and at 192 the value is widened to long before being multiplied back, so the
            // milliseconds cannot overflow int.
            final int nowTime = TimeUtils.constructTimeFromHoursInUtc((int) (System.currentTimeMillis() / 1000L), 0,
                    TimeZone.getDefault());
            referenceDay.set((long) nowTime * 1000L);
            // normalize(false) makes Time recompute its fields, daylight saving included, from the
            // instant just set.
            referenceDay.normalize(false);

            // The target id of the channel's URI keys the event preload.
            final String uri = new ContentReference(((Channel) item).getUri()).getTarget().getId();
            // Events are preloaded for this channel and reference day before the day catalogs are
            // built from them. Only the first handler for zw:events is used.
            HandlerRegistry.getInstance().getContentHandlers(new ContentReference(
                    "zw:events"))[0].preload(null, uri, referenceDay);

            for (int i = 0; i < columnDetail.epgDays; i++) {
                items.add(ColumnDetail.buildDayCatalog(columnDetail, (Channel) this.item, i, referenceDay, callback.getProperties()));
            }
            channelItems = new Catalog(items);
            // The pending row is the absolute day offset, so offsets of -2 and +2 both start the
            // list at row 2.
            columnDetail.pendingRow = Math.abs(columnDetail.epgDaysOffset);
        } else
            channelItems = (Catalog) this.item;

        return callback;
    }

    @Override
    protected void onPostExecute(final Object res1) {
        // -1 means no child is selected yet, so the list opens at the pending row computed in the
        // background.
        if (columnDetail.selectedChildIndex == -1)
            ((HListCatalogView) listView).bind(columnDetail, view, (AppContext) res1, channelItems,
                    ItemLevel.LEVEL2ITEM, -1, columnDetail.pendingRow, columnDetail.leftDummyWidth,
                    DisplayUtils.getScreenWidth() - columnDetail.computeItemWidth() - columnDetail.leftDummyWidth,
                    false);
        else
            ((HListCatalogView) listView).bind(columnDetail, view, (AppContext) res1, channelItems,
                    ItemLevel.LEVEL2ITEM, -1, columnDetail.selectedChildIndex, columnDetail.leftDummyWidth,
                    DisplayUtils.getScreenWidth() - columnDetail.computeItemWidth() - columnDetail.leftDummyWidth,
                    false);
    }

}
