package com.lormeno.twintv.application;

import java.util.TimerTask;

/**
 * Runs on the guide's timer and redraws the day label and the now line on the UI thread, so the
 * now line follows the clock.
 */
final class RefreshTask extends TimerTask {

    final EpgOverview overview;

    RefreshTask(final EpgOverview overview) {
        this.overview = overview;
    }

    @Override
    public void run() {
        overview.runOnUiThread(new RedrawTask(overview));
    }
}
