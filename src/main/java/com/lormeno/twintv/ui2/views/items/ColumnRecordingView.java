/*
 * Adds the day, length and state icon to the shared column entry. bind fills the day and length
 * once per item and clears the remembered state. onDraw asks the recording for its state at the
 * current second and compares it with the remembered one, loading a new icon only on a change. The
 * screen's whole-minute redraw therefore moves the icon from planned to ongoing to completed
 * without rebinding.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.model.ItemDisplayKind;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.views.components.ZWTextView;

/**
 * A recording in a column: the day and time of its event, the title, the length and an icon for
 * its state. The state follows the clock, so the icon is brought up to date on every draw.
 */
public final class ColumnRecordingView extends ColumnItemView
{
    private final TextView dayView;
    private final TextView durationView;
    private final ImageView stateView;
    /**
     * The state whose icon is shown; bind resets it to -1 so the next draw does not keep an icon
     * chosen for an earlier item.
     */
    private int shownState = -1;

    public ColumnRecordingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dayView = (TextView) addChild(new ZWTextView(context), R.id.recording_day);
        durationView = (TextView) addChild(new ZWTextView(context), R.id.recording_duration);
        stateView = (ImageView) addChild(new ImageView(context), R.id.recording_icon);
        // onDraw must run for the state icon to follow the clock, and a view group skips it unless
        // this is cleared.
        setWillNotDraw(false);
    }

    /**
     * A null duration layout hides the length (screens smaller than xlarge).
     */
    public void applyLayoutParams(ViewGroup.LayoutParams item, RelativeLayout.LayoutParams title, RelativeLayout.LayoutParams action,
            RelativeLayout.LayoutParams day, RelativeLayout.LayoutParams duration, RelativeLayout.LayoutParams icon)
    {
        applyLayoutParams(item, title, action);
        dayView.setLayoutParams(day);
        if (duration == null)
            durationView.setVisibility(View.GONE);
        else
            durationView.setLayoutParams(duration);
        stateView.setLayoutParams(icon);
    }

    @Override
    public void bind(AppContext context, ContentItem2 item)
    {
        super.bind(context, item);
        Event event = ((Recording) item).getEvent();
        dayView.setText(DateFormatter.format(event.getStartTime(), DateFormats.EVENT_TIME));
        // The duration is in seconds, shown as whole minutes rounded down: 5400 gives "90 min",
        // 119 gives "1 min".
        durationView.setText(event.getDuration() / 60 + " min");
        // A reused entry may still show another recording's icon; clearing the shown state forces
        // the next draw to set this one's.
        shownState = -1;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Recording recording = (Recording) getItem();
        if (recording == null)
            return;
        // getStateAt takes seconds, so the milliseconds are divided by 1000.
        int state = recording.getStateAt(System.currentTimeMillis() / 1000L);
        if (state != shownState)
        {
            shownState = state;
            // Any state other than completed or in progress falls through to the planned icon.
            if (state == ItemDisplayKind.COMPLETED)
                stateView.setImageResource(R.drawable.icon_info_npvr_rec_succes);
            else if (state == ItemDisplayKind.IN_PROGRESS)
                stateView.setImageResource(R.drawable.icon_info_npvr_rec_ongoing);
            else
                stateView.setImageResource(R.drawable.icon_info_npvr_rec_planned);
        }
    }
}
