/*
 * Continue reapplies the player's screen title; the dialog closes by itself and stays in
 * pendingItem for reuse.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class WifiContinueListener implements DialogInterface.OnClickListener {
    final WifiPromptRunnable promptRunnable;

    WifiContinueListener(WifiPromptRunnable promptRunnable) {
        this.promptRunnable = promptRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.promptRunnable.player.applyScreenTitle();
    }
}
