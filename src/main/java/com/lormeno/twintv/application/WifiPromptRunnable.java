/*
 * Shows the Wi-Fi prompt unless the player is finishing, building it only the first time and
 * reusing it afterwards.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

final class WifiPromptRunnable implements Runnable {
    final Player player;

    WifiPromptRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (!this.player.isFinishing()) {
            // The dialog is cached in player.pendingItem, so a later run skips building and shows
            // the same instance again.
            if (this.player.pendingItem == null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.player);
                dialogBuilder.setMessage(Application.getString(TextKey.popupWifiDescription));
                // Back cannot dismiss it, so the user must choose Continue or Cancel.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(Application.getString(TextKey.popupWifiContinue), new WifiContinueListener(this));
                dialogBuilder.setNegativeButton(Application.getString(TextKey.popupWifiCancel), new WifiCancelListener(this));
                this.player.pendingItem = new DialogWrapper(dialogBuilder.create());
                this.player.pendingItem.setTitle(Application.getString(TextKey.popupWifiTitle));
                this.player.pendingItem.setDefaultIcon();
            }
            this.player.pendingItem.show(true);
        }
    }
}
