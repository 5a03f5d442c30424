package com.lormeno.twintv.application;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Crash-report listener that QA builds register with HockeyApp.
 */
final class HockeyAppListener extends CrashManagerListener {

    final TwinTVBaseActivity activity;

    HockeyAppListener(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

}
