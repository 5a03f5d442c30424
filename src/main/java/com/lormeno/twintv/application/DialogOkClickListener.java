/*
 * OK handler that logs the screen close, logs out and then exits the application. The exit sits in
 * its own try block, so a failed logout still lets the application exit.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class DialogOkClickListener implements DialogInterface.OnClickListener {

    final TwinTVBaseActivity activity;

    DialogOkClickListener(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        try {
            activity.logScreenClose();
            HandlerRegistry.logout(true);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        try {
            activity.exitApplication();
        } catch (final Exception e) {
            // A failure here should not kill the app
        }
    }

}
