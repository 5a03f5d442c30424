package com.lormeno.twintv.application;

import java.util.TimerTask;

/**
 * Runs every whole minute while the column screen is shown and redraws its entries on the UI
 * thread.
 */
final class RefreshTimerTask extends TimerTask {
    final ColumnDetail detail;

    RefreshTimerTask(final ColumnDetail detail) {
        this.detail = detail;
    }

    @Override
    public void run() {
        detail.runOnUiThread(detail.refreshRunnable);
    }
}
