/*
 * Hides the volume bar and restarts the five-second timer for hiding the info layer; removing
 * before posting leaves only one pending copy.
 */
package com.lormeno.twintv.application;

final class HideOverlayRunnable implements Runnable {
    final Player player;

    HideOverlayRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.volumeBar.setVisibility(4);
        this.player.pageLayout.removeCallbacks(this.player.hideInfoRunnable);
        this.player.pageLayout.postDelayed(this.player.hideInfoRunnable, 5000);
    }
}
