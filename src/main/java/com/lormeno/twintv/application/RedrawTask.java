package com.lormeno.twintv.application;

/**
 * Redraws the day label and the now line of the guide for the current time.
 */
final class RedrawTask implements Runnable {

    final EpgOverview overview;

    RedrawTask(final EpgOverview overview) {
        this.overview = overview;
    }

    @Override
    public void run() {
        overview.applyScreenTitle();
        overview.updateNowLine();
    }
}
