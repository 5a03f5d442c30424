package com.lormeno.twintv.data.utils;

import android.content.DialogInterface;

/**
 * OK of the no-rights popups: the action or application stays closed and the popup closes.
 */
public final class NoRightsOkListener implements DialogInterface.OnClickListener {
    /**
     * The Action or GeoRightsDialogRunnable whose popup holds the button.
     */
    final Object owner;

    public NoRightsOkListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
