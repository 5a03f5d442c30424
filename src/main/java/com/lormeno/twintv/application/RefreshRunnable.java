/*
 * Calls Player.access$3300 about every 50 ms by reposting itself, and stops once the player is
 * finishing; removing before posting keeps a single pending copy.
 */
package com.lormeno.twintv.application;

final class RefreshRunnable implements Runnable {
    final Player player;

    RefreshRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (!this.player.isFinishing()) {
            Player.access$3300(this.player);
            this.player.pageLayout.removeCallbacks(this.player.refreshRunnable);
            this.player.pageLayout.postDelayed(this.player.refreshRunnable, 50);
        }
    }
}
