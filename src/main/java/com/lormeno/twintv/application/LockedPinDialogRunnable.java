/*
 * Tells the user, in a non-cancelable warning, that PIN entry is locked. The only way out is OK,
 * whose listener reports blocked content to the player.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

final class LockedPinDialogRunnable implements Runnable {
    final Player player;

    LockedPinDialogRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.player);
        dialogBuilder.setMessage(Application.getString(TextKey.popupPincodeErrLocked));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(Application.getString(TextKey.genOk), new LockedPinOkListener(this));
        // The wrapper stays local and is not stored on the player, unlike the network and cellular
        // dialogs, which are kept in pendingDialog.
        DialogWrapper dialogWrapper = new DialogWrapper(dialogBuilder.create());
        dialogWrapper.setTitle(Application.getString(TextKey.genWarning));
        dialogWrapper.setDefaultIcon();
        dialogWrapper.show(true);
    }
}
