/*
 * Dialog button handler that does nothing itself, so pressing the button only closes the dialog
 * through the platform's default behaviour.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    final TwinTVBaseActivity activity;

    NoOpClickListener(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Nothing to do here
    }

}
