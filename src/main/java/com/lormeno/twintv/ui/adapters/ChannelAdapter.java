/*
 * Each call to getView builds a new row: it reads the channel list again from the activity's
 * current screen, makes an AppContext for the channel under that screen's context, hands a header
 * and a ChannelItem to AdapterItem.createRow, and then scrolls the row's list to the guide's first
 * day.
 */
package com.lormeno.twintv.ui.adapters;

import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.ChannelDetail;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.ui.views.components.HorizontalListView;
import com.lormeno.twintv.ui.views.items.EpgChannelStyle;
import com.lormeno.twintv.ui.views.items.EpgChannelView;

import java.util.List;

/**
 * The rows of the old channel detail screen, one per channel of the current catalog: the channel
 * over its events, starting at the first event that ends after the guide's first day begins
 * (today plus the days offset).
 */
public class ChannelAdapter extends AdapterItem {
    final ChannelDetail activity;
    /**
     * Days added to today to get the guide's first day; 0 is today and -1 is yesterday.
     */
    final int epgDaysOffset;

    public ChannelAdapter(ChannelDetail activity, int epgDaysOffset) {
        this.activity = activity;
        this.epgDaysOffset = epgDaysOffset;
    }

    private List getChannels() {
        // This is read on every call, so the count and the items follow whatever catalog the
        // current screen holds now.
        return activity.getCurrentScreen().getCatalog().getItems();
    }

    @Override
    public int getCount() {
        List channels = getChannels();
        // A null list counts as zero rows.
        return channels != null ? channels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // This expects a non-null list, so it is called only for positions below getCount.
        return getChannels().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Channel channel = (Channel) getItem(position);
        AppContext state = activity.getCurrentScreen();
        // A context for this row only, made under the screen's context; the header and the events
        // are bound with it.
        AppContext rowState = new AppContext(state.getMenuGroup(), channel, state);
        EpgChannelView header = (EpgChannelView) View.inflate(activity, R.layout.epgchannelview, null);
        header.bindChannel(rowState, channel, EpgChannelStyle.DEFAULT);
        // createChannelItem must return a ChannelItem, because getPositionForTime is needed below.
        ChannelItem items = (ChannelItem) activity.createChannelItem(rowState, channel);
        ViewGroup row = (ViewGroup) createRow(activity, header,
                items, activity.getResources().getDimensionPixelSize(R.dimen.epgeventview_height));

        // This is local midnight of today; the day offset is added after the clock fields are
        // zeroed.
        Time dayStart = new Time();
        dayStart.setToNow();
        dayStart.hour = 0;
        dayStart.minute = 0;
        dayStart.second = 0;
        // The day number may fall outside the month, e.g. offset -1 on the 1st gives 0; normalize
        // moves it to the last day of the month before.
        dayStart.monthDay += epgDaysOffset;
        // createRow adds the header first and the list second, so child 1 is the
        // HorizontalListView. The time goes in as seconds because getPositionForTime compares it
        // with event end times in seconds.
        dayStart.normalize(false);
        ((HorizontalListView) row.getChildAt(1)).setSelection(items.getPositionForTime(dayStart.toMillis(false) / 1000L));
        return row;
    }
}
