/*
 * When run, decides whether the event view's description scrolls, by comparing its text height
 * with the view's laid-out height.
 */
package com.lormeno.twintv.ui.views.items;

import android.text.method.ScrollingMovementMethod;

final class EventScrollRunnable implements Runnable {
    final EpgEventView view;

    EventScrollRunnable(EpgEventView epgEventView) {
        view = epgEventView;
    }

    @Override
    public final void run() {
        // Make the description scrollable only when its text is taller than the view.
        if (EpgEventView.getTextHeight(view.descriptionView) > view.descriptionView.getHeight()) {
            view.descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());
            view.descriptionView.setVerticalScrollBarEnabled(true);
            view.descriptionView.setSingleLine(false);
            return;
        }
        // Otherwise only the movement method is removed; scroll bar and single-line settings from
        // an earlier run stay as they were.
        view.descriptionView.setMovementMethod(null);
    }
}
