/*
 * Posted to a Splash: hides the loading indicator, then shows a non-cancelable alert for a failed
 * login. Its single button reports back to onClick, which asks the splash to update its menu list.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

/**
 * Shows a failed stored login. The account has been reset, so confirming runs the login step
 * again, which then opens a login screen.
 */
final class LoginErrorRunnable implements Runnable, DialogInterface.OnClickListener {

    final Splash splash;
    final String message;
    final String[] options;
    final String code;

    LoginErrorRunnable(final Splash splash, final String message, final String[] options, final String code) {
        this.splash = splash;
        this.message = message;
        this.options = options;
        this.code = code;
    }

    @Override
    public void run() {
        splash.hideLoading();
        final AlertDialog.Builder builder = new AlertDialog.Builder(splash);
        // When a code is given, it goes in parentheses after the generic error title, e.g. code
        // "17" gives the title followed by " (17)".
        builder.setTitle(code == null ? Application.getString(TextKey.genError)
                : Application.getString(TextKey.genError) + " (" + code + ")");
        builder.setMessage(message);
        // Back and outside taps cannot close the alert, so the button, and with it onClick, is the
        // only way on.
        builder.setCancelable(false);
        // The first given option labels the button; null or an empty array falls back to the
        // generic OK text.
        builder.setPositiveButton(options != null && options.length > 0 ? options[0]
                : Application.getString(TextKey.genOk), this);
        new DialogWrapper(builder.create()).show(true);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        splash.updateMenuList();
    }

}
