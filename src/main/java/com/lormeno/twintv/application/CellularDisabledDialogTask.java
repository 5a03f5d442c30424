/*
 * Shows the cellular-disabled warning on the current activity with buttons taken from Payload,
 * without storing it on the player.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.Payload;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

final class CellularDisabledDialogTask implements Runnable {
    final Player player;

    CellularDisabledDialogTask(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // The second showDialog flag is true only when Payload.getButtons() returns non-null.
        new DialogWrapper(AppHelper.getActivity(), Application.getString(TextKey.popupCellularDisabledDesc), Application.getString(TextKey.genWarning), Payload.getButtons(), true).showDialog(true, Payload.getButtons() != null);
    }
}
