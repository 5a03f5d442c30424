package com.lormeno.twintv.application;

import java.util.TimerTask;

/**
 * Timer task of EpgDetail: refreshes the screen on the UI thread.
 */
final class EpgRefreshTask extends TimerTask {
    final EpgDetail activity;

    EpgRefreshTask(EpgDetail activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.handler.post(new EpgRefreshRunnable(activity));
    }
}
