/*
 * The day picker's values 0 to days-1 stand for day offsets from firstDay to firstDay+days-1,
 * counted from today; a 24-hour time picker sits next to it. show clears the result and sets the
 * preselection, and only the OK click sets selectedDate, so a close without OK leaves it null. The
 * date is built from the clock at the moment OK is pressed.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.dialogs.PopupBase;

/**
 * Popup of the schedule option: a day of the guide and a time of that day. The days are those of
 * the guide (preferences epg.days.offset and epg.days). getSelectedDate gives the chosen time once
 * OK was pressed, and null when the popup was closed otherwise.
 */
public final class DateTimePicker extends PopupBase implements View.OnClickListener {
    private final NumberPicker dayPicker;
    private final TimePicker timePicker;
    /**
     * This is read once per instance; a value that is not an integer makes parseInt throw.
     */
    private final int firstDay = Integer.parseInt(Preferences.getString("epg.days.offset", "0"));
    private Time selectedDate;

    public DateTimePicker(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // days must be at least 1: the labels array and the picker range 0..days-1 must have the
        // same size.
        int days = Integer.parseInt(Preferences.getString("epg.days", "2"));
        String[] labels = new String[days];
        for (int i = 0; i < days; i++) {
            // The label for the day firstDay+i days from today.
            labels[i] = DateFormatter.formatDayLabel(firstDay + i);
        }
        dayPicker = new NumberPicker(context);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(days - 1);
        dayPicker.setDisplayedValues(labels);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(Boolean.TRUE);
        TextView ok = new ZWTextView(context);
        ok.setText(Application.getString(TextKey.genOk));
        ok.setGravity(Gravity.CENTER);
        ok.setBackgroundResource(R.drawable.btn_bg_sel);
        ok.setOnClickListener(this);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.background_popover);
        layout.addView(dayPicker);
        layout.addView(timePicker);
        layout.addView(ok);
        setContentView(layout);
    }

    /**
     * Opens below the anchor on today, or the nearest day of the guide, at the current time.
     */
    public void show(View anchor) {
        // This clears a result left from an earlier OK, so a close without OK reads null.
        selectedDate = null;
        Time now = new Time();
        now.setToNow();
        // Index -firstDay is today, clamped into range. For example, firstDay -2 with days 5
        // selects 2; firstDay 1 gives -1, which clamps to 0 (tomorrow); firstDay -7 with days 3
        // gives 7, which clamps to 2.
        dayPicker.setValue(Math.max(dayPicker.getMinValue(), Math.min(dayPicker.getMaxValue(), -firstDay)));
        timePicker.setCurrentHour(Integer.valueOf(now.hour));
        timePicker.setCurrentMinute(Integer.valueOf(now.minute));

        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        // The window is placed as in the other popups, with its top-left corner at the anchor's
        // bottom-left corner.
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        wlp.x = rect.left;
        wlp.y = rect.bottom;
        getWindow().setAttributes(wlp);
        showWithoutLog();
    }

    public Time getSelectedDate() {
        return selectedDate;
    }

    /** Closes the popup when its screen goes away. */
    public void release() {
        // If the popup is not showing there is nothing to dismiss.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        Time date = new Time();
        date.setToNow();
        // This is the picked day's offset from today: firstDay -1 with index 0 gives yesterday,
        // and index 2 gives tomorrow.
        date.monthDay += firstDay + dayPicker.getValue();
        date.hour = timePicker.getCurrentHour().intValue();
        date.minute = timePicker.getCurrentMinute().intValue();
        date.second = 0;
        // normalize carries a day number outside the month into the next or previous month.
        date.normalize(false);
        // This is the only place a result is set; it is set before dismiss, so dismiss listeners
        // already see it.
        selectedDate = date;
        dismiss();
    }
}
