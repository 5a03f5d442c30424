/*
 * Reacts to a broadcast by its intent type: the open action type finishes the activity, and any
 * other type keeps the activity open and refreshes its back button and back layout.
 */
package com.lormeno.twintv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActivityCloseReceiver extends BroadcastReceiver {

    final TwinTVBaseActivity activity;

    ActivityCloseReceiver(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The intent's type is compared, not its action.
        if (intent.getType().equals(TwinTVBaseActivity.openActionType))
            activity.finish();
        else {
            // update back info
            activity.refreshBackButton();
            activity.updateBackLayout();
        }
    }

}
