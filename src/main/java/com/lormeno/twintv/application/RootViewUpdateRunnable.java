package com.lormeno.twintv.application;

import android.view.ViewGroup;

/**
 * Helper class that handles the root view and reposts the delayed task after a minute.
 */
final class RootViewUpdateRunnable implements Runnable {

    final TwinTVBaseActivity activity;

    RootViewUpdateRunnable(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // While paused nothing is reposted, so the one-minute cycle stops until delayedTask is
        // posted again.
        if (!activity.paused) {
            final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
            activity.refreshMediaItems(root);
            activity.handler.postDelayed(activity.delayedTask, 60000L);
        }
    }

}
