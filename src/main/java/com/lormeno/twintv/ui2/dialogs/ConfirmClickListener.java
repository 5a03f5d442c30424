/*
 * Confirms a name typed into the input held by NameDialogShowListener: a blank or whitespace-only
 * entry is ignored, and otherwise the trimmed text becomes the popup's title text. States other
 * than create_edit and create_new are switched to create_new, and in create_edit the window title
 * is also updated. The name dialog is then dismissed and the popup shown again, tagged
 * Continuebutton.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.view.View;

import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;

final class ConfirmClickListener implements View.OnClickListener
{
    final NameDialogShowListener dialog;
    
    ConfirmClickListener(final NameDialogShowListener dialog) {
        this.dialog = dialog;
    }
    
    public final void onClick(final View view) {
        if (this.dialog.nameInput.getText().toString().trim().length() > 0) {
            this.dialog.popup.setTitleText(this.dialog.nameInput.getText().toString().trim());
            if (this.dialog.popup.currentState != ItemViewMode.create_edit && this.dialog.popup.currentState != ItemViewMode.create_new) {
                this.dialog.popup.setState(ItemViewMode.create_new);
            }
            if (this.dialog.popup.currentState == ItemViewMode.create_edit) {
                this.dialog.popup.setTitle((CharSequence)this.dialog.popup.getTitleText());
            }
            this.dialog.wrapper.dialog.dismiss();
            this.dialog.popup.showWithName(EventCategory.ui, (CharSequence)"Continuebutton");
        }
    }
}
