package com.lormeno.twintv.application;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.views.items.CatalogType;

/**
 * The time strip above the guide's rows: one tick per half hour from the start to the end of the
 * guide, each as wide as a half-hour event, so the strip scrolls in step with the rows.
 */
final class EpgLoader extends CatalogAdapter {

    /** Length of one tick, in seconds. */
    private static final int TICK = 30 * 60;

    final EpgOverview overview;
    private final long firstTick;

    EpgLoader(final EpgOverview overview, final Context context, final AppContext state, final CatalogType type,
              final Time minTime, final Time maxTime, final Time selectedTime) {
        super(context, state, null, type, minTime, maxTime, selectedTime, true);
        this.overview = overview;
        firstTick = minTime.toMillis(false) / 1000L;
        final long end = maxTime.toMillis(false) / 1000L;
        final MatrixCursor ticks = new MatrixCursor(new String[] {"_id"});
        for (long tick = firstTick; tick < end; tick += TICK)
            ticks.addRow(new Object[] {Long.valueOf((tick - firstTick) / TICK)});
        swapCursor(ticks);
    }

    /** The half hour of the tick at the position. */
    @Override
    public Object getItem(final int position) {
        final Time start = new Time();
        start.set((firstTick + (long) position * TICK) * 1000L);
        final Time end = new Time();
        end.set((firstTick + (long) (position + 1) * TICK) * 1000L);
        return new Event(null, null, start, end);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View view = View.inflate(context, R.layout.nowline_item, null);
        overview.styleNowLineLabel(view, parent);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final Event tick = (Event) getItem(cursor.getPosition());
        view.setLayoutParams(new ViewGroup.LayoutParams(TICK / 60 * DisplayUtils.getMinutesPixelSize(),
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) view.findViewById(R.id.nowline_text)).setText(DateFormatter.format(tick.getStartTime(), DateFormats.TIME));
    }
}
