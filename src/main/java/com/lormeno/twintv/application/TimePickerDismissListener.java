package com.lormeno.twintv.application;

import android.content.DialogInterface;
import android.text.format.Time;

/**
 * Moves EpgDetail to the time chosen in its time picker; a picker closed without OK changes
 * nothing.
 */
final class TimePickerDismissListener implements DialogInterface.OnDismissListener {
    final EpgDetail activity;

    TimePickerDismissListener(EpgDetail activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Time time = activity.timePicker.getSelectedDate();
        if (time != null)
            activity.showTime(time);
    }
}
