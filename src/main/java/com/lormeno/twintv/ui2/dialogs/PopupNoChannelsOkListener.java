package com.lormeno.twintv.ui2.dialogs;

import android.content.DialogInterface;

/**
 * OK button of the alert shown when a service list has no channels.
 */
final class PopupNoChannelsOkListener implements DialogInterface.OnClickListener
{
    final ServiceListPopup popup;

    PopupNoChannelsOkListener(final ServiceListPopup popup) {
        this.popup = popup;
    }

    /**
     * No action: the button only closes the alert, the service list stays as it is.
     */
    public final void onClick(final DialogInterface dialogInterface, final int which) {
    }
}
