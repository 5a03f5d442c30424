/*
 * Shows the update prompt on the splash, with this object acting as both the runnable and the
 * listener for both buttons. run() stores the update properties on the splash and marks it
 * pending, hides the loading view, logs the update screen, then shows the dialog. onClick clears
 * pending and takes one of three paths. It opens the store listing and closes the splash, or
 * closes it on a forced update, or resumes startup by showing loading and applying the screen
 * title.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

/**
 * Offers the newer version. OK opens the store page of this package. Cancel goes on with the
 * startup unless the installed version is below version.min, in which case the splash closes.
 */
final class UpdateDialogRunnable implements Runnable, DialogInterface.OnClickListener {

    final Splash splash;
    final java.util.Properties properties;

    UpdateDialogRunnable(final Splash splash, final java.util.Properties properties) {
        this.splash = splash;
        this.properties = properties;
    }

    @Override
    public void run() {
        splash.updateProperties = properties;
        // pending stays true until a button is clicked; onClick clears it before anything else.
        splash.pending = true;
        splash.hideLoading();
        Splash.logScreen(new ActionEvent(EventCategory.system, "APPLICATION_OPENED"),
                new MenuGroup(null, "UpdateScreen", null));
        final AlertDialog.Builder builder = new AlertDialog.Builder(splash);
        builder.setTitle(Application.getString(TextKey.popupUpdateTitle));
        builder.setMessage(Application.getString(TextKey.popupUpdateDescription));
        // Not cancelable, so the dialog can only be left through a button, which always runs
        // onClick.
        builder.setCancelable(false);
        builder.setPositiveButton(Application.getString(TextKey.popupUpdateOk), this);
        builder.setNegativeButton(Application.getString(TextKey.popupUpdateCancel), this);
        new DialogWrapper(builder.create()).show(true);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        splash.pending = false;
        // The forced check is made before the branch but only decides the Cancel path; OK finishes
        // the splash either way.
        final boolean forced = splash.isForcedUpdate(properties);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            splash.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + splash.getPackageName())));
            splash.finish();
        } else if (forced) {
            splash.finish();
        } else {
            splash.showLoading();
            splash.applyScreenTitle();
        }
    }

}
