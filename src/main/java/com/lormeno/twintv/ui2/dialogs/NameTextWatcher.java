package com.lormeno.twintv.ui2.dialogs;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the continue button of the list-name dialog only while the name is not blank.
 */
final class NameTextWatcher implements TextWatcher
{
    final ServiceListPopup popup;
    final DialogWrapper wrapper;

    NameTextWatcher(final ServiceListPopup popup, final DialogWrapper wrapper) {
        this.popup = popup;
        this.wrapper = wrapper;
    }

    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    public final void afterTextChanged(final Editable s) {
        // The button exists only once the dialog has been shown.
        if (this.wrapper.dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            this.wrapper.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.toString().trim().length() > 0);
        }
    }
}
