package com.lormeno.twintv.application;

/**
 * Scrolls the time strip to the selected time once the screen has been laid out.
 */
final class NowLineTask implements Runnable {

    final EpgOverview overview;

    NowLineTask(final EpgOverview overview) {
        this.overview = overview;
    }

    @Override
    public void run() {
        overview.updateBackLayout();
    }
}
