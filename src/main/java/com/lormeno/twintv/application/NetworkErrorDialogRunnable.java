/*
 * Builds and shows the bad-network dialog on the UI thread and keeps it on the activity as
 * pendingDialog. The dialog is built only once per activity. Later runs reuse it and show it again
 * only if it is not showing and the activity is not finishing.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

/**
 * Internal helper task for creating the network error dialog on the UI thread.
 */
final class NetworkErrorDialogRunnable implements Runnable {

    final NetworkCheckTask task;

    NetworkErrorDialogRunnable(final NetworkCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.owner.activity.pendingDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.getActivity());
            builder.setMessage(Application.getString(TextKey.NM_badNetwork));
            // The dialog cannot be cancelled, so the back key or a touch outside does not close
            // it.
            builder.setCancelable(false);

            // Show the UiControl system message title as neutral button, if one is set
            if (Preferences.getString("SystemMessage.UiControl.title", null) != null)
                builder.setNeutralButton(Preferences.getString("SystemMessage.UiControl.title", ""), null);

            builder.setTitle(Application.getString(TextKey.genError));
            builder.setIcon(R.drawable.icon);
            task.owner.activity.pendingDialog = new DialogWrapper(builder.create());
        }

        // The isShowing check keeps repeated network failures from stacking copies of the same
        // dialog.
        if (!task.owner.activity.pendingDialog.isShowing() && !task.owner.activity.isFinishing() &&
                !task.owner.activity.isFinishing())
            task.owner.activity.pendingDialog.showDialog(true, Preferences.getString(
                    "SystemMessage.UiControl.title", null) != null);
    }

}
