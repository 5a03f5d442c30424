package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;

/**
 * An event tile: the item view with the start time (event_start) and, while the event runs, a
 * bar along the bottom edge showing how far it has got. The bar is redrawn every minute.
 */
public class EventView extends ItemView
{
    private final TextView startView;
    private final Paint progressPaint = new Paint();
    private final Runnable refresher = new EventViewRefreshRunnable(this);

    public EventView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        startView = new ZWTextView(context);
        startView.setId(R.id.event_start);
        addView(startView);
        progressPaint.setColor(getResources().getColor(R.color.event_focused));
        setWillNotDraw(false);
    }

    @Override
    public void bind(AppContext catalogContext, ContentItem2 item, ItemLevel mediaHandler, int layoutIndex, boolean highlight, boolean forceEventStub)
    {
        super.bind(catalogContext, item, mediaHandler, layoutIndex, highlight, forceEventStub);
        startView.setText(DateFormatter.format(((Event) item).getStartTime(), DateFormats.TIME));
        scheduleUpdate();
    }

    // Posts the next redraw: at the start for a coming event, then every minute until the end.
    final void scheduleUpdate()
    {
        Event event = (Event) getItem();
        if (event == null || event.isPast())
            return;
        long now = System.currentTimeMillis();
        long next = event.hasStarted() ? Math.min(now + 60000L, event.getEnd() * 1000L) : event.getStart() * 1000L;
        removeCallbacks(refresher);
        postDelayed(refresher, next - now);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Event event = (Event) getItem();
        if (event != null && event.isCurrent())
            canvas.drawRect(0, getHeight() - DisplayUtils.dpToPx(3), getWidth() * event.getProgress(), getHeight(), progressPaint);
    }
}
