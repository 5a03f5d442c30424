/*
 * Cancels the Wi-Fi prompt, which fires any cancel listener, then posts a login retry to the
 * player's handler to run after the click returns.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class WifiCancelListener implements DialogInterface.OnClickListener {
    final WifiPromptRunnable promptRunnable;

    WifiCancelListener(WifiPromptRunnable promptRunnable) {
        this.promptRunnable = promptRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.promptRunnable.player.handler.post(this.promptRunnable.player.loginRetryRunnable);
    }
}
