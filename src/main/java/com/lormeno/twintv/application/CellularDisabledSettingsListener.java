/*
 * Opens a settings screen from the cellular-disabled dialog, choosing the activity by screen size
 * and using the player as the launching context.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;
import android.content.Intent;

import com.lormeno.twintv.ui.display.DisplayUtils;

final class CellularDisabledSettingsListener implements DialogInterface.OnClickListener {
    final CellularDisabledDialogRunnable dialogRunnable;

    CellularDisabledSettingsListener(CellularDisabledDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent;
        // On extra-large screens SettingsMain is opened with extra "index" set to 3. The early
        // return keeps the second startActivity from also running.
        if (DisplayUtils.isXLargeScreen()) {
            intent = new Intent(this.dialogRunnable.player, SettingsMain.class);
            intent.putExtra("index", 3);
            this.dialogRunnable.player.startActivity(intent);
            return;
        }
        intent = new Intent(this.dialogRunnable.player, SettingsViewOptions.class);
        this.dialogRunnable.player.startActivity(intent);
    }
}
