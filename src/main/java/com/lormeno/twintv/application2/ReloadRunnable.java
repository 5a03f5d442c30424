package com.lormeno.twintv.application2;

/**
 * Loads the home screen tiles again after its catalog changed. Before the screen has been laid
 * out there is nothing to reload: the first load follows the layout.
 */
final class ReloadRunnable implements Runnable {
    final NewHomeScreen screen;

    ReloadRunnable(NewHomeScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        if (screen.tileLayout != null)
            new HomeScreenLoader(screen).start();
    }
}
