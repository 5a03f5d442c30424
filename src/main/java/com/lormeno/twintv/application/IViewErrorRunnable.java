package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

/**
 * Shows that the back end could not be reached. The dialog is kept as the pending dialog, so a
 * reconnect restarts the startup sequence (Splash.onNetworkChanged); OK closes the splash.
 */
final class IViewErrorRunnable implements Runnable {

    final Splash splash;

    IViewErrorRunnable(final Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        splash.hideLoading();
        splash.pendingDialog = new DialogWrapper(splash, Application.getString(TextKey.errNetworkProblems),
                Application.getString(TextKey.genError), null, true);
        splash.pendingDialog.show(true);
    }

}
