package com.lormeno.twintv.application;

import android.content.DialogInterface;

/**
 * Moves the guide to the time chosen in its date and time picker.
 */
final class DismissListener implements DialogInterface.OnDismissListener {

    final EpgOverview overview;

    DismissListener(final EpgOverview overview) {
        this.overview = overview;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // A picker closed without a choice leaves the selected time as it is.
        if (overview.dateTimePicker.getSelectedDate() == null)
            return;
        overview.setSelectedTime(overview.dateTimePicker.getSelectedDate(), false, true);
    }
}
