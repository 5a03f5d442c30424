/*
 * Shows the volume bar, relayouts the page, cancels the pending info hide so the info stays up,
 * then checks the parental rating.
 */
package com.lormeno.twintv.application;

final class ShowOverlayRunnable implements Runnable {
    final Player player;

    ShowOverlayRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.volumeBar.setVisibility(0);
        this.player.requestPageLayout();
        this.player.pageLayout.removeCallbacks(this.player.hideInfoRunnable);
        this.player.checkParentalRating();
    }
}
