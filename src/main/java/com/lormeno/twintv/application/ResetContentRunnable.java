/*
 * Stops playback after setting Player.pendingSource, the static field StopPlaybackTask reads when
 * it logs a stop, to a "BLOCKED_CONTENT" system event.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

final class ResetContentRunnable implements Runnable {
    final Player player;

    ResetContentRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        Player.pendingSource = new ActionEvent(EventCategory.system, "BLOCKED_CONTENT");
        this.player.stopPlayback(false);
    }
}
