/*
 * Requests a new layout pass for the given event view whenever this is run.
 */
package com.lormeno.twintv.ui.views.items;

final class EventLayoutRunnable implements Runnable {
    final EpgEventView view;

    EventLayoutRunnable(EpgEventView epgEventView) {
        view = epgEventView;
    }

    @Override
    public final void run() {
        view.requestLayout();
    }
}
