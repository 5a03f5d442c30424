/*
 * Shows, unless the player is finishing, a non-cancelable bad-network error dialog on the current
 * activity. The dialog is kept in player.pendingDialog, so it replaces any earlier reference
 * there.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

final class BadNetworkDialogRunnable implements Runnable {
    final Player player;

    BadNetworkDialogRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (!this.player.isFinishing()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppHelper.getActivity());
            dialogBuilder.setMessage(Application.getString(TextKey.NM_badNetwork));
            dialogBuilder.setCancelable(false);
            // The builder gets no button unless the preference title is set. In that case a
            // neutral button with that title and a null listener is added, which only dismisses
            // the dialog on click. The second showDialog flag is true in exactly that case.
            if (Preferences.getString("SystemMessage.UiControl.title", null) != null) {
                dialogBuilder.setNeutralButton(Preferences.getString("SystemMessage.UiControl.title", ""), null);
            }
            dialogBuilder.setTitle(Application.getString(TextKey.genError));
            dialogBuilder.setIcon(R.drawable.icon);
            this.player.pendingDialog = new DialogWrapper(dialogBuilder.create());
            this.player.pendingDialog.setDefaultIcon();
            DialogWrapper dialogWrapper = this.player.pendingDialog;
            if (Preferences.getString("SystemMessage.UiControl.title", null) != null) {
                z = true;
            }
            dialogWrapper.showDialog(true, z);
        }
    }
}
