package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui.dialogs.RedrawTask;
import com.lormeno.twintv.ui.display.PinChecker;

final class InfoDialogRunnable implements Runnable {
    final Player player;
    final PinChecker infoItem;

    InfoDialogRunnable(Player player, PinChecker infoItem) {
        this.player = player;
        this.infoItem = infoItem;
    }

    @Override
    public final void run() {
        // Opens the PIN dialog titled with the current item. The dismiss listener checks the
        // entered PIN.
        RedrawTask dialog = new RedrawTask(this.player);
        dialog.setOnDismissListener(new InfoDialogDismissListener(this, dialog));
        dialog.open(EventCategory.content, Player.access$8400(this.player).getTitle());
    }
}
