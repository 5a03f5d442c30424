package com.lormeno.twintv.ui.views.items;

final class EventRefreshRunnable implements Runnable {
    final EpgEventView view;

    EventRefreshRunnable(EpgEventView epgEventView) {
        view = epgEventView;
    }

    @Override
    public final void run() {
        // Runs in this order: redraw, then setupClick, then onStateChanged.
        view.invalidate();
        view.setupClick();
        view.onStateChanged();
    }
}
