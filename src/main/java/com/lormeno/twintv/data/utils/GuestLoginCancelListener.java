package com.lormeno.twintv.data.utils;

import android.content.DialogInterface;

/**
 * Cancel of the guest-login popups: the guest stays logged in and the popup closes.
 */
public final class GuestLoginCancelListener implements DialogInterface.OnClickListener {
    /**
     * The Action or GeoRightsDialogRunnable whose popup holds the button.
     */
    final Object owner;

    public GuestLoginCancelListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
