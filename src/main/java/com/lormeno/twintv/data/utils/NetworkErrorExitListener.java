package com.lormeno.twintv.data.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.lormeno.twintv.application.TwinTVBaseActivity;

/**
 * The exit button of the network error dialog: closes every screen of the app.
 */
final class NetworkErrorExitListener implements DialogInterface.OnClickListener {

    final Activity activity;

    NetworkErrorExitListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TwinTVBaseActivity.sendOpenBroadcast(activity);
        activity.finish();
    }
}
