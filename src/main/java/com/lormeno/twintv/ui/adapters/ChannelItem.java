package com.lormeno.twintv.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui.views.items.EpgEventView;

import java.util.List;

/**
 * One channel row of the old channel detail screen: the events of the channel, one view each.
 */
public class ChannelItem extends AdapterItem {
    final Context context;
    final AppContext state;
    final Channel channel;

    public ChannelItem(Context context, AppContext state, Channel channel) {
        this.context = context;
        this.state = state;
        this.channel = channel;
    }

    /**
     * The position of the first event ending after the time (in seconds), else the last event; 0
     * with no events.
     */
    public final int getPositionForTime(long time) {
        for (int i = 0; i < getCount(); i++) {
            if (((Event) getItem(i)).getEnd() > time)
                return i;
        }
        return Math.max(0, getCount() - 1);
    }

    @Override
    public int getCount() {
        List events = channel.getEvents();
        return events != null ? events.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return channel.getEvents().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgEventView view = convertView instanceof EpgEventView ? (EpgEventView) convertView
                : new EpgEventView(context, null);
        view.bind(state, (Event) getItem(position));
        return view;
    }
}
