/*
 * Removes the given event view's background drawable whenever this runnable is run.
 */
package com.lormeno.twintv.ui.views.items;

final class EventBackgroundRunnable implements Runnable {
    final EpgEventView view;

    EventBackgroundRunnable(EpgEventView epgEventView) {
        view = epgEventView;
    }

    @Override
    public final void run() {
        view.setBackgroundDrawable(null);
    }
}
