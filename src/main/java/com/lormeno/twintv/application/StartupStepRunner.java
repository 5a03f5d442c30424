package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Runs the current startup step of the splash screen. The steps load configuration and log in
 * over the network, so they run in the background and post their UI work themselves.
 */
final class StartupStepRunner extends BackgroundTask implements Runnable {

    final Splash splash;

    StartupStepRunner(final Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        start(new Object[0]);
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        switch (splash.state) {
            case init:
                Splash.initImageLoader(splash);
                break;
            case iview:
                Splash.initIView(splash);
                break;
            case language:
                Splash.checkLanguage(splash);
                break;
            case update:
                Splash.checkForUpdate(splash);
                break;
            case login:
                Splash.performLogin(splash);
                break;
            case masterPincode:
                Splash.checkMasterPincode(splash);
                break;
            case startScreen:
                // The login is complete: the handler's logging, messages and recording sync
                // start before the first screen opens.
                if (IViewHandler.isCreated()) {
                    IViewHandler.getInstance().init2();
                }
                Splash.openStartScreen(splash);
                break;
            default:
                break;
        }
        return null;
    }
}
