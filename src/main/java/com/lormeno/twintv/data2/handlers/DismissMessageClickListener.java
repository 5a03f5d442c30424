/*
 * Click handler for the close button of the message dialog built by MessageDialogRunnable. It
 * cancels and dismisses the dialog and adds the message id to the handler's cachedCatalogs, so
 * ShowNextMessageRunnable skips that message later. It then schedules loadMessagesTask to run one
 * second later.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.data.utils.AppHelper;

import java.util.concurrent.TimeUnit;

final class DismissMessageClickListener implements DialogInterface.OnClickListener {
    final MessageDialogRunnable parent;

    DismissMessageClickListener(MessageDialogRunnable messageDialogRunnable) {
        this.parent = messageDialogRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        this.parent.handler.cachedCatalogs.add(this.parent.message.getId());
        AppHelper.dismissDialog((AlertDialog) dialogInterface);
        this.parent.handler.scheduler.schedule(this.parent.handler.loadMessagesTask, 1, TimeUnit.SECONDS);
    }
}
