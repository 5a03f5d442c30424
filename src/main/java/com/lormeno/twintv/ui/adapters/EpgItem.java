package com.lormeno.twintv.ui.adapters;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.views.items.CatalogType;
import com.lormeno.twintv.ui.views.items.EpgEventView;

import java.util.List;

/**
 * One channel row of the old EPG: a column per DisplayUtils.COLUMN_MINUTES from start to end, each
 * showing the event of the channel running at the column's time. All rows have the same columns,
 * so they scroll in step.
 */
public class EpgItem extends AdapterItem {
    final Context context;
    final AppContext state;
    final Channel channel;
    final CatalogType type;
    final Time start;
    final int columns;
    /** In a horizontal row every column is as wide as its minutes on the time axis. */
    final boolean horizontal;

    public EpgItem(Context context, AppContext state, Channel channel, CatalogType type, Time start, Time end,
            boolean horizontal) {
        this.context = context;
        this.state = state;
        this.channel = channel;
        this.type = type;
        this.start = new Time(start);
        this.columns = (int) ((end.toMillis(false) - start.toMillis(false)) / 60000L / DisplayUtils.COLUMN_MINUTES);
        this.horizontal = horizontal;
    }

    /** The time a column starts at; columns past the end keep counting on. */
    public final Time getTimeAt(int position) {
        Time time = new Time(start);
        time.minute += position * DisplayUtils.COLUMN_MINUTES;
        time.normalize(false);
        return time;
    }

    @Override
    public int getCount() {
        return columns;
    }

    /** The event running at the column's time, or null. */
    @Override
    public Object getItem(int position) {
        long time = getTimeAt(position).toMillis(false) / 1000L;
        List events = channel.getEvents();
        for (int i = 0; events != null && i < events.size(); i++) {
            Event event = (Event) events.get(i);
            if (event.getStart() <= time && time < event.getEnd())
                return event;
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgEventView view = new EpgEventView(context, null);
        if (horizontal)
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    DisplayUtils.COLUMN_MINUTES * DisplayUtils.getMinutesPixelSize(), ViewGroup.LayoutParams.MATCH_PARENT));
        Event event = (Event) getItem(position);
        if (event != null) {
            view.catalogType = type;
            view.bind(state, event);
        }
        return view;
    }
}
