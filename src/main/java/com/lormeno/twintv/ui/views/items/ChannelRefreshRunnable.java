/*
 * When run, passes the EpgChannelView it was built with to EpgChannelView.access$2700, and does
 * nothing more.
 */
package com.lormeno.twintv.ui.views.items;

final class ChannelRefreshRunnable implements Runnable {
    final EpgChannelView view;

    ChannelRefreshRunnable(EpgChannelView epgChannelView) {
        view = epgChannelView;
    }

    @Override
    public final void run() {
        EpgChannelView.access$2700(view);
    }
}
