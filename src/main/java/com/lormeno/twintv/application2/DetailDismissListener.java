/*
 * Dismiss handler for the detail screen's date-time picker. When a date was chosen, it marks the
 * change as user seeking and applies that date as the current time.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;

final class DetailDismissListener implements DialogInterface.OnDismissListener {
	final DetailScreen screen;

	DetailDismissListener(DetailScreen detailScreen) {
		screen = detailScreen;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Return when no valid date was returned
		if (screen.dateTimePicker.getSelectedDate() == null) {
			return;
		}

		// userSeeking must be set first; RowRefresher only scrolls the row backed by
		// screen.hListView while it is true.
		screen.userSeeking = true;
		screen.setCurrentTime(screen.dateTimePicker.getSelectedDate());
	}
}
