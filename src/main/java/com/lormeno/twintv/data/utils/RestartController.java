package com.lormeno.twintv.data.utils;

import android.content.DialogInterface;

/**
 * OK of the guest-login popups (no rights for an action or an application): resets the account in
 * the background and restarts from the splash screen, so the guest can log in.
 */
public final class RestartController implements DialogInterface.OnClickListener {
    /**
     * The Action or GeoRightsDialogRunnable whose popup holds the button.
     */
    final Object owner;

    public RestartController(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new RestartAccountTask(this).start(new String[] { "" });
    }
}
