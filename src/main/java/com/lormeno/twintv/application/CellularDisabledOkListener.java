/*
 * Handles OK on the cellular-disabled dialog; the click adds nothing, because AlertDialog
 * dismisses the dialog itself after a button's listener returns.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class CellularDisabledOkListener implements DialogInterface.OnClickListener {
    final CellularDisabledDialogRunnable dialogRunnable;

    CellularDisabledOkListener(CellularDisabledDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
