package com.lormeno.twintv.ui2.dialogs;

import android.view.View;

import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;

/**
 * Confirm button of the list-name dialog. Blank or whitespace-only names are ignored and the
 * dialog stays open.
 */
final class ConfirmClickListener implements View.OnClickListener
{
    final NameDialogShowListener dialog;
    
    ConfirmClickListener(final NameDialogShowListener dialog) {
        this.dialog = dialog;
    }
    
    public final void onClick(final View view) {
        if (this.dialog.nameInput.getText().toString().trim().length() > 0) {
            ServiceListPopup.access$2900(this.dialog.popup, this.dialog.nameInput.getText().toString().trim());
            // Any state other than the two create states switches to create_new. In create_edit
            // the header title is refreshed with the new name.
            if (this.dialog.popup.currentState != ItemViewMode.create_edit && this.dialog.popup.currentState != ItemViewMode.create_new) {
                ServiceListPopup.access$2800(this.dialog.popup, ItemViewMode.create_new);
            }
            if (this.dialog.popup.currentState == ItemViewMode.create_edit) {
                this.dialog.popup.getHeader().setTitle((CharSequence)this.dialog.popup.getListName());
            }
            this.dialog.wrapper.dialog.dismiss();
            this.dialog.popup.trackEvent(EventCategory.ui, (CharSequence)"Continuebutton");
        }
    }
}
