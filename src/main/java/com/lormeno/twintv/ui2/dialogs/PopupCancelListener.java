package com.lormeno.twintv.ui2.dialogs;

import android.content.DialogInterface;

import com.lormeno.twintv.data2.model.EventCategory;

/**
 * Cancel button of the list-name dialog: the name dialog closes and the service list comes back.
 */
final class PopupCancelListener implements DialogInterface.OnClickListener
{
    final ServiceListPopup popup;

    PopupCancelListener(final ServiceListPopup popup) {
        this.popup = popup;
    }

    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.cancel();
        this.popup.showWithName(EventCategory.ui, (CharSequence)"Cancelbutton");
    }
}
