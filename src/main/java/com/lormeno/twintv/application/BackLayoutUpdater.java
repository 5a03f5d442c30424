package com.lormeno.twintv.application;

/**
 * Refreshes the back information of the splash screen on the UI thread.
 */
final class BackLayoutUpdater implements Runnable {

    final Splash splash;

    BackLayoutUpdater(final Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        splash.refreshBackButton();
    }

}
