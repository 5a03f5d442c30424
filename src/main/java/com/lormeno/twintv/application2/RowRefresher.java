/*
 * Runnable that brings every visible catalog row of a DetailScreen to screen.currentTime, in
 * seconds, and then refreshes the time menu. Rows without a horizontal list or adapter are
 * skipped. The row backed by screen.hListView is scrolled only while userSeeking is set.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.views.components.OneRow;

import it.sephiroth.android.library.widget.HListView;

/**
 * Class that refreshes the rows in the Detail Screen
 */
final class RowRefresher implements Runnable {
	final DetailScreen screen;

	RowRefresher(DetailScreen detailScreen) {
		screen = detailScreen;
	}

	@Override
	public final void run() {
		// Update the adapters for all current rows in the catalog view
		int visibleRows = screen.catalogView.getLastVisiblePosition() - screen.catalogView.getFirstVisiblePosition() + 1;
		for (int i = 0; i < visibleRows; i++) {
			// Get the row
			OneRow row = (OneRow) screen.catalogView.getChildAt(i);
			HListView hListView = (HListView) row.findViewById(R.id.content_items);
			if (hListView == null || hListView.getAdapter() == null) {
				continue;
			}

			CatalogAdapter adapter = (CatalogAdapter) hListView.getAdapter();

			// Dividing milliseconds by 1000 gives seconds, so 1,700,000 ms becomes 1700.
			adapter.setTime(screen.currentTime.toMillis(true) / 1000);

			if (!screen.userSeeking && (CatalogAdapter) screen.hListView.getAdapter() == hListView.getAdapter()) {
				continue;
			}

			hListView.smoothScrollToPosition(adapter.getPositionForTime(screen.currentTime.toMillis(true) / 1000));
		}

		screen.updateTimeMenu();
	}
}
