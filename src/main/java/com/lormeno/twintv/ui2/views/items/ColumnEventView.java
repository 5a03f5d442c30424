/*
 * Builds on ColumnItemView in a fixed order. The constructor adds the start time view and the icon
 * row. bind fills the start time once per item, and refresh redoes the state icons. onDraw paints
 * the progress bar on every redraw, so the screen's minute invalidation is what moves the bar.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.EpgEventView;

/**
 * An event in a day column: start time, title, the state icons and the action icon. While the
 * event runs, a bar along the bottom edge shows how far it has got.
 */
public final class ColumnEventView extends ColumnItemView
{
    private final TextView startView;
    private final Paint progressPaint = new Paint();

    public ColumnEventView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // iconsLayout is the inherited field that showIcons fills; this subclass creates it
        // because only event entries carry state icons.
        startView = (TextView) addChild(new ZWTextView(context), R.id.event_start);
        iconsLayout = (LinearLayout) addChild(new LinearLayout(context), R.id.event_icons);
        progressPaint.setColor(getResources().getColor(R.color.event_focused));
        // A view group skips onDraw by default; without this call the progress bar would never be
        // painted.
        setWillNotDraw(false);
    }

    public void applyLayoutParams(ViewGroup.LayoutParams item, RelativeLayout.LayoutParams title, RelativeLayout.LayoutParams action,
            RelativeLayout.LayoutParams start, RelativeLayout.LayoutParams icons)
    {
        // The shared parts come first: entry size, title and action icon, where a null action
        // hides the icon.
        applyLayoutParams(item, title, action);
        startView.setLayoutParams(start);
        iconsLayout.setLayoutParams(icons);
    }

    @Override
    public void bind(AppContext context, ContentItem2 item)
    {
        super.bind(context, item);
        Event event = (Event) item;
        startView.setText(DateFormatter.format(event.getStartTime(), DateFormats.TIME));
    }

    /** The state icons follow a reminder or recording set or removed, as the actions do. */
    @Override
    public void refresh()
    {
        super.refresh();
        // The state icons get the channel only when the screen's catalog is a Channel; any other
        // catalog passes null.
        Catalog catalog = screenState.getCatalog();
        showIcons(iconsLayout, EpgEventView.getStateIcons(getResources(), (Event) getItem(), catalog instanceof Channel ? (Channel) catalog : null));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Event event = (Event) getItem();
        // The item is null until bind, so the check guards early draws. The bar is 3 dp tall and
        // its width is the entry width times the progress: a progress of 0.25 on a 300 px entry
        // gives 75 px.
        if (event != null && event.isCurrent())
            canvas.drawRect(0, getHeight() - DisplayUtils.dpToPx(3), getWidth() * event.getProgress(), getHeight(), progressPaint);
    }
}
