/*
 * Handles the dialog button that runs the stored action now. It closes the dialog, queues the
 * reminder runnable, removes the program, and runs the same action the timeout job would run. It
 * then schedules the owner's playback runnable five seconds later, in place of any pending one.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;

import java.util.concurrent.TimeUnit;

final class RemoveEventClickListener implements DialogInterface.OnClickListener {

    private final ReminderDialogTask     handler;
    private final Action                 event;
    private final AppContext            playbackItem;

    RemoveEventClickListener(ReminderDialogTask handler, Action event, AppContext playbackItem) {
        this.handler = handler;
        this.event = event;
        this.playbackItem = playbackItem;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        AppHelper.dismissDialog((AlertDialog) dialog);
        handler.owner.scheduler.schedule(TwinTVBroadcastReceiver.reminderRunnable,
              1, TimeUnit.MILLISECONDS);
        handler.owner.remove(handler.program);
        // Runs the action with the playback context's own flag, tagged as a PlayBackBar UI event.
        event.executeWithFlag(playbackItem, new ActionEvent(
              EventCategory.ui, "PlayBackBar"), null, playbackItem.getFlag());

        // cancel(false) lets a running playback task finish but drops one still waiting, so only
        // the new one remains.
        if (handler.owner.pendingTask != null) {
            handler.owner.pendingTask.cancel(false);
        }

        // Waits five seconds, where the record and resume listeners wait one.
        handler.owner.pendingTask =
              handler.owner.scheduler.schedule(handler.owner.playbackRunnable,
                    5, TimeUnit.SECONDS);
        // PlaybackTimerTask acts only while reminderDialog is non-null, so clearing it stops the
        // timeout from running the action a second time.
        handler.owner.reminderDialog = null;
    }
}
