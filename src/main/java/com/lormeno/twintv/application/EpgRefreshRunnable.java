package com.lormeno.twintv.application;

import android.widget.BaseAdapter;

import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.views.components.HorizontalListView;

/**
 * Shows EpgDetail at its selected time: the day label, and every row scrolled so that the column
 * of the selected time stands in the middle of the screen.
 */
final class EpgRefreshRunnable implements Runnable {
    final EpgDetail activity;

    EpgRefreshRunnable(EpgDetail activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateTimeLabel();
        long minutes = (activity.selectedTime.toMillis(false) - activity.startTime.toMillis(false)) / 60000L;
        HorizontalListView.setScrollPosition((int) (minutes / DisplayUtils.COLUMN_MINUTES) - DisplayUtils.getColumnCount() / 2);
        ((BaseAdapter) activity.channelList.getAdapter()).notifyDataSetChanged();
    }
}
