package com.lormeno.twintv.data2.services;

import android.app.NotificationManager;

/**
 * Takes the reminder notification (id 123) off the status bar once the reminder has ended or
 * has been answered in the app.
 */
final class ReminderTask implements Runnable {

    @Override
    public final void run() {
        // Nothing to remove before the first reminder was shown.
        if (TwinTVBroadcastReceiver.appContext != null) {
            ((NotificationManager) TwinTVBroadcastReceiver.appContext
                    .getSystemService("notification")).cancel(123);
        }
    }
}
