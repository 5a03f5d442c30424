package com.lormeno.twintv.ui2.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Once the list-name dialog shows, its continue button gets ConfirmClickListener, so a blank name
 * keeps the dialog open.
 */
final class NameDialogShowListener implements DialogInterface.OnShowListener
{
    final ServiceListPopup popup;
    final DialogWrapper wrapper;
    final EditText nameInput;

    NameDialogShowListener(final ServiceListPopup popup, final DialogWrapper wrapper, final EditText nameInput) {
        this.popup = popup;
        this.wrapper = wrapper;
        this.nameInput = nameInput;
    }

    public final void onShow(final DialogInterface dialogInterface) {
        this.wrapper.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ConfirmClickListener(this));
        this.wrapper.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(this.nameInput.getText().toString().trim().length() > 0);
    }
}
