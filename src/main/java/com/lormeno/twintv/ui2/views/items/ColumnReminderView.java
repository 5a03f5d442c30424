/*
 * The simplest column entry. The constructor adds the day view, applyLayoutParams places it after
 * the shared title and action, and bind fills it from the start of the reminder's event. Nothing
 * here depends on the clock, so no drawing of its own is added.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.views.components.ZWTextView;

/**
 * A reminder in a column: the title and the day and time of its event.
 */
public final class ColumnReminderView extends ColumnItemView
{
    private final TextView dayView;

    public ColumnReminderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dayView = (TextView) addChild(new ZWTextView(context), R.id.reminder_day);
    }

    public void applyLayoutParams(ViewGroup.LayoutParams item, RelativeLayout.LayoutParams title, RelativeLayout.LayoutParams action,
            RelativeLayout.LayoutParams day)
    {
        applyLayoutParams(item, title, action);
        dayView.setLayoutParams(day);
    }

    @Override
    public void bind(AppContext context, ContentItem2 item)
    {
        super.bind(context, item);
        // The item is cast to Reminder, so the screen must give this view only reminders that have
        // an event.
        dayView.setText(DateFormatter.format(((Reminder) item).getEvent().getStartTime(), DateFormats.EVENT_TIME));
    }
}
