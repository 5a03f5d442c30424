/*
 * When the watched view gains focus, sets the soft input mode of the wrapper's dialog window to 5,
 * which asks for the keyboard to be shown; losing focus changes nothing.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.view.View;

final class SoftInputFocusListener implements View.OnFocusChangeListener
{
    final ServiceListPopup dialog;
    final DialogWrapper dialogWrapper;
    
    SoftInputFocusListener(final ServiceListPopup dialog, final DialogWrapper dialogWrapper) {
        this.dialog = dialog;
        this.dialogWrapper = dialogWrapper;
    }
    
    public final void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            this.dialogWrapper.dialog.getWindow().setSoftInputMode(5);
        }
    }
}
