package com.lormeno.twintv.application;

import android.util.Log;

/**
 * Crash handler of QA builds without crash reporting: logs the uncaught exception with the
 * application version, then hands it to the handler that was installed before.
 */
final class QaExceptionHandler implements Thread.UncaughtExceptionHandler {

    final Splash splash;
    private final Thread.UncaughtExceptionHandler previous;

    QaExceptionHandler(final Splash splash) {
        this.splash = splash;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        Log.e("TWINTV", "Uncaught exception in " + thread.getName() + " ("
                + com.lormeno.twintv.data.utils.AppHelper.getAppVersionName() + ")", throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

}
