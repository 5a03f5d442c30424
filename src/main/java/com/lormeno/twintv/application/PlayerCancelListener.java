/*
 * When a dialog is canceled, schedules the info layer to hide after five seconds and the overlay
 * after ten; earlier pending posts are not removed first.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class PlayerCancelListener implements DialogInterface.OnCancelListener {
    final Player player;

    PlayerCancelListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.player.pageLayout.postDelayed(this.player.hideInfoRunnable, 5000);
        this.player.pageLayout.postDelayed(this.player.hideOverlayRunnable, 10000);
    }
}
