/*
 * Checks in the background whether content can be reached for browsing. If it cannot, the network
 * error dialog is posted to the activity's UI thread.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.ContentCheckMode;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

final class NetworkCheckTask extends BackgroundTask {

    final NetworkCheckRunner owner;

    NetworkCheckTask(final NetworkCheckRunner owner) {
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        if (!AppHelper.canAccessContent(ContentCheckMode.BROWSING_ONLY))
            owner.activity.runOnUiThread(new NetworkErrorDialogRunnable(this));
        // Nothing is returned, and the only visible result is the posted dialog.
        return null;
    }

}
