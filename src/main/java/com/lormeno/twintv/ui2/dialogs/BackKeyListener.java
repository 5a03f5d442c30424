/*
 * Key listener for a dialog opened from a ServiceListPopup: releasing the Back key cancels that
 * dialog and shows the popup again.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener
{
    final ServiceListPopup dialog;
    
    BackKeyListener(final ServiceListPopup dialog) {
        this.dialog = dialog;
    }
    
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        // Returning true consumes the event; other keys, key presses and canceled releases return
        // false and get the dialog's default handling.
        boolean handled = true;
        // Back key released: close this dialog and return to the popup
        if (keyCode == 4 && keyEvent.getAction() == 1 && !keyEvent.isCanceled()) {
            dialogInterface.cancel();
            this.dialog.show();
        }
        else {
            handled = false;
        }
        return handled;
    }
}
