package com.lormeno.twintv.ui.views.items;

final class EventRefreshRunnable implements Runnable {
    final EpgEventView view;

    EventRefreshRunnable(EpgEventView epgEventView) {
        view = epgEventView;
    }

    @Override
    public final void run() {
        // Runs in this order: redraw, then updateContent, then access$3000.
        view.invalidate();
        view.updateContent();
        EpgEventView.access$3000(view);
    }
}
