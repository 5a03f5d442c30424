/*
 * Once the locked-PIN warning is acknowledged, sends the player a "BLOCKED_CONTENT" system action
 * event, the same event ResetContentRunnable sets as the pending source.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

final class LockedPinOkListener implements DialogInterface.OnClickListener {
    final LockedPinDialogRunnable parent;

    LockedPinOkListener(LockedPinDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.parent.player.handleActionEvent(new ActionEvent(EventCategory.system, "BLOCKED_CONTENT"));
    }
}
