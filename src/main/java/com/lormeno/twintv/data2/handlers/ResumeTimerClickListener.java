/*
 * Handles the dialog button that dismisses the reminder without running any action. It closes the
 * dialog, queues the reminder runnable, removes the program, reschedules playback one second out
 * in place of any pending task, and clears reminderDialog so the timeout job stays idle.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;

import java.util.concurrent.TimeUnit;

final class ResumeTimerClickListener implements DialogInterface.OnClickListener {

    private final ReminderDialogTask     handler;

    ResumeTimerClickListener(ReminderDialogTask handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        AppHelper.dismissDialog((AlertDialog) dialog);
        handler.owner.scheduler.schedule(TwinTVBroadcastReceiver.reminderRunnable,
              1, TimeUnit.MILLISECONDS);
        handler.owner.remove(handler.program);

        if (handler.owner.pendingTask != null) {
            handler.owner.pendingTask.cancel(false);
        }

        handler.owner.pendingTask = handler.owner.scheduler.schedule(
              handler.owner.playbackRunnable, 1, TimeUnit.SECONDS);

        handler.owner.reminderDialog = null;
    }
}
