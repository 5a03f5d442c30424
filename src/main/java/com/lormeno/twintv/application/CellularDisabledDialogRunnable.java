/*
 * Shows, unless the player is finishing, a non-cancelable warning that cellular playback is off.
 * Its OK button only closes it, and its settings button opens a settings screen. The wrapped
 * dialog is stored in player.pendingDialog before it is shown.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

final class CellularDisabledDialogRunnable implements Runnable {
    final Player player;

    CellularDisabledDialogRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (!this.player.isFinishing()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.player);
            dialogBuilder.setMessage(Application.getString(TextKey.popupCellularDisabledDesc));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(Application.getString(TextKey.genOk), new CellularDisabledOkListener(this));
            // The settings title text gets "..." appended, since this button opens another screen.
            dialogBuilder.setNegativeButton(Application.getString(TextKey.settingsTitle) + "...", new CellularDisabledSettingsListener(this));
            this.player.pendingDialog = new DialogWrapper(dialogBuilder.create());
            this.player.pendingDialog.setTitle(Application.getString(TextKey.genWarning));
            this.player.pendingDialog.setDefaultIcon();
            this.player.pendingDialog.show(true);
        }
    }
}
