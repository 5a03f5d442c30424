/*
 * Invalidates the wrapped event view so it redraws, then calls its scheduleUpdate to arrange the
 * next refresh.
 */
package com.lormeno.twintv.ui2.views.items;

final class EventViewRefreshRunnable implements Runnable {
    final EventView view;

    EventViewRefreshRunnable(EventView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.invalidate();
        view.scheduleUpdate();
    }
}
