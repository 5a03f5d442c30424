/*
 * On OK, posts the player's login retry runnable to its handler, so the retry runs after the click
 * callback has returned.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class SystemMessageOkListener implements DialogInterface.OnClickListener {
    final SystemMessageDialogRunnable dialogRunnable;

    SystemMessageOkListener(SystemMessageDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialogRunnable.player.handler.post(this.dialogRunnable.player.loginRetryRunnable);
    }
}
