/*
 * Asks for a PIN before the current item plays, naming the item by its title;
 * InfoDialogDismissListener handles the answer.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui.dialogs.PinDialog;
import com.lormeno.twintv.ui.display.PinVerifier;

final class InfoDialogRunnable implements Runnable {
    final Player player;
    final PinVerifier infoItem;

    InfoDialogRunnable(Player player, PinVerifier infoItem) {
        this.player = player;
        this.infoItem = infoItem;
    }

    @Override
    public final void run() {
        PinDialog dialog = new PinDialog(this.player);
        dialog.setOnDismissListener(new InfoDialogDismissListener(this, dialog));
        // Player.access$8400 must return an item here, because its title is read without a null
        // check.
        dialog.showWithName(EventCategory.content, Player.access$8400(this.player).getTitle());
    }
}
