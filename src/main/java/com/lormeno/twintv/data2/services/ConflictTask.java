package com.lormeno.twintv.data2.services;

import android.app.NotificationManager;

/**
 * Takes the recording-conflict notification (id 1234) off the status bar.
 */
final class ConflictTask implements Runnable {

    @Override
    public final void run() {
        if (TwinTVBroadcastReceiver.appContext != null) {
            ((NotificationManager) TwinTVBroadcastReceiver.appContext
                    .getSystemService("notification")).cancel(1234);
        }
    }
}
