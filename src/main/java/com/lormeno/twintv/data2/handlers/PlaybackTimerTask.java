/*
 * Timer job for a reminder dialog that nobody answered. It closes the dialog, cancels the owner's
 * auto-close timer, runs the stored action against the playback context with the context's flag,
 * and removes the program from the owner. The click listeners clear reminderDialog, which makes
 * this job do nothing.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

import java.util.TimerTask;

final class PlaybackTimerTask extends TimerTask {

    private final ReminderDialogTask handler;
    private final Action event;
    private final AppContext playbackItem;

    PlaybackTimerTask(ReminderDialogTask handler, Action event, AppContext playbackItem) {
        this.handler = handler;
        this.event = event;
        this.playbackItem = playbackItem;
    }


    @Override
    public final void run() {
        // A null reminderDialog means a button handler already dealt with the reminder, so nothing
        // runs twice.
        if (handler.owner.reminderDialog != null) {
            handler.owner.reminderDialog.cancel();
            AppHelper.dismissDialog(handler.owner.reminderDialog.getDialog());

            handler.owner.autoCloseTimer.cancel();
            event.executeWithFlag(playbackItem, new ActionEvent(EventCategory.ui,
                    "PlayBackBar"), null, playbackItem.getFlag());
            handler.owner.remove(handler.program);
        }
    }
}
