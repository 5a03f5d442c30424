package com.lormeno.twintv.ui.views.items;

final class EventCatchupRunnable implements Runnable {
    final EpgEventView view;

    EventCatchupRunnable(EpgEventView epgEventView) {
        view = epgEventView;
    }

    @Override
    public final void run() {
        // Any exception from refreshIcons is printed and swallowed, so it never reaches the thread
        // running this.
        try {
            view.refreshIcons();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
