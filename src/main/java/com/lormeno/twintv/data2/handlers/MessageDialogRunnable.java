/*
 * Shows the dialog for one message on the given activity, or schedules loadMessagesTask again if
 * that activity is finishing or destroyed. The read button goes to OpenMessageClickListener and
 * the close button to DismissMessageClickListener. Both listeners reach the handler and the
 * message through this runnable's fields. The dialog is stored in handler.pendingItem, which lets
 * ShowNextMessageRunnable dismiss it before it shows another message.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data.entities.MessagePriority;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

import java.util.concurrent.TimeUnit;

final class MessageDialogRunnable implements Runnable {
    final IViewHandler handler;
    final Activity activity;
    final Message2 message;

    MessageDialogRunnable(IViewHandler handler, Activity activity2, Message2 message2) {
        this.handler = handler;
        this.activity = activity2;
        this.message = message2;
    }

    @Override
    public final void run() {
        // Activity.isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if ((Build.VERSION.SDK_INT >= 17 && !this.activity.isFinishing() && !this.activity.isDestroyed()) || (Build.VERSION.SDK_INT < 17 && !this.activity.isFinishing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(this.message.getTitle());
            // Because the dialog cannot be cancelled, it closes only through its buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(Application.getString(TextKey.genRead), new OpenMessageClickListener(this));
            // Only priorities ordered before emergency get a close button; an emergency message
            // offers the read button alone.
            if (this.message.getPriority().ordinal() < MessagePriority.emergency.ordinal()) {
                builder.setNegativeButton(Application.getString(TextKey.genClose), new DismissMessageClickListener(this));
            }
            this.handler.pendingItem = new DialogWrapper(builder.create());
            this.handler.pendingItem.setDefaultIcon();
            this.handler.pendingItem.show(true);
        } else if (!this.handler.scheduler.isShutdown()) {
            // If the activity is gone, loading messages is retried after 2 s, unless the handler
            // has been reset (the app exits).
            this.handler.scheduler.schedule(this.handler.loadMessagesTask, 2, TimeUnit.SECONDS);
        }
    }
}
