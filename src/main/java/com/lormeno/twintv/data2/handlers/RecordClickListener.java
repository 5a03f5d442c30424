/*
 * Handles the record button of the reminder dialog. It closes the dialog, queues the broadcast
 * receiver's reminder runnable, removes the program from the owner, and runs a CREATERECORDING
 * action for the program's event. It then replaces any pending playback task with one due in one
 * second, and clears reminderDialog so the timeout job does nothing.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;

import java.util.List;
import java.util.concurrent.TimeUnit;

final class RecordClickListener implements DialogInterface.OnClickListener {

    private final ReminderDialogTask handler;

    RecordClickListener(ReminderDialogTask handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        AppHelper.dismissDialog((AlertDialog) dialog);
        // A 1 ms delay runs the reminder runnable on the owner's scheduler almost at once, off the
        // click thread.
        handler.owner.scheduler.schedule(TwinTVBroadcastReceiver.reminderRunnable,
                1, TimeUnit.MILLISECONDS);
        handler.owner.remove(handler.program);
        Action recordAction = new Action("RecordEvent", null,
                KeyAction.CREATERECORDING, true);

        // The action resolves against the program's channel (a recording needs one), with the
        // program selected in its events: found by its id, as the reminder holds a copy of it.
        AppContext playbackItem = new AppContext(null,
                handler.program.getEvent().getChannel());
        // If no event matches, the position stays at the AppContext default. If several share the
        // id, the loop keeps going and the last match wins.
        List events = handler.program.getEvent().getChannel().loadItems();
        for (int i = 0; i < events.size(); i++)
            if (((Event) events.get(i)).getId().equals(handler.program.getEvent().getId()))
                playbackItem.setPosition(i);

        recordAction.executeWithFlag(playbackItem, new ActionEvent(
                EventCategory.ui, "PlayBackBar"), null, playbackItem.getFlag());

        // cancel(false) stops a playback task still waiting but lets a running one finish, so at
        // most one stays queued.
        if (handler.owner.pendingTask != null) {
            handler.owner.pendingTask.cancel(false);
        }

        handler.owner.pendingTask =
                handler.owner.scheduler.schedule(handler.owner.playbackRunnable,
                        1, TimeUnit.SECONDS);

        handler.owner.reminderDialog = null;
    }
}
