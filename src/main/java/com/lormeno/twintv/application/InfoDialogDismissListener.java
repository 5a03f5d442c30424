/*
 * Acts on the PIN dialog's result when it closes, however it was closed.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.PinDialog;

final class InfoDialogDismissListener implements DialogInterface.OnDismissListener {
    final InfoDialogRunnable parent;
    final PinDialog dialog;

    InfoDialogDismissListener(InfoDialogRunnable parent, PinDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Closing with cancel or back retries the login. Otherwise the entered PIN is checked
        // against the first household handler's PIN code. A match runs access$8200 and restores
        // the screen title; a mismatch shows a toast and updates the back layout.
        if (!this.dialog.canceled && !this.dialog.canceledByBack) {
            if (this.parent.infoItem.verifyPin(this.dialog.enteredPin, HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getPinCode())) {
                Player.access$8200(this.parent.player);
                this.parent.player.applyScreenTitle();
            } else {
                Toast.makeText(this.parent.player, Application.getString(TextKey.popupPincodeErrIncorrectPin), Toast.LENGTH_SHORT).show();
                this.parent.player.updateBackLayout();
            }
        } else {
            this.parent.player.handler.post(this.parent.player.loginRetryRunnable);
        }
        // Runs on every dismissal, after whichever branch was taken.
        Player.access$8300(this.parent.player);
    }
}
