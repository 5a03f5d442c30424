package com.lormeno.twintv.ui.views.items;

final class EventCatchupRunnable implements Runnable {
    final EpgEventView view;

    EventCatchupRunnable(EpgEventView epgEventView) {
        view = epgEventView;
    }

    @Override
    public final void run() {
        // Any exception from access$2900 is printed and swallowed, so it never reaches the thread
        // running this.
        try {
            EpgEventView.access$2900(view);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
