/*
 * On each broadcast, asks the system ConnectivityManager for the active network and hands that to
 * the activity given at construction.
 */
package com.lormeno.twintv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Passes connectivity changes to the screen as the currently active network (null when none).
 */
final class ConnectivityReceiver extends BroadcastReceiver {

    final TwinTVBaseActivity activity;

    ConnectivityReceiver(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The intent itself is not read; the network state is queried again at each broadcast.
        activity.onNetworkChanged(manager.getActiveNetworkInfo());
    }

}
