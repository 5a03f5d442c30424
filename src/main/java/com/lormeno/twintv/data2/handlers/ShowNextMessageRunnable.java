/*
 * Picks the next message to show and hands it to IViewHandler.showMessage. It first clears any
 * dialog still held in handler.pendingItem. Without an emergency message, it shows the first
 * message in handler.messages that is unread, valid now and not in cachedCatalogs. When an
 * emergency message is set, only that message is considered, and the regular list is not looked
 * at.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data.utils.AppHelper;

import java.util.ArrayList;

final class ShowNextMessageRunnable implements Runnable {
    final IViewHandler handler;

    ShowNextMessageRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // cachedCatalogs holds the ids of messages already opened or closed, and it is created
        // here on first use.
        if (this.handler.cachedCatalogs == null) {
            this.handler.cachedCatalogs = new ArrayList<>();
        }
        if (this.handler.pendingItem != null) {
            // A dialog whose window is gone is forgotten without being dismissed.
            if (this.handler.pendingItem.getDialog().getWindow() == null) {
                this.handler.pendingItem = null;
            }
            if (!(this.handler.pendingItem == null || !this.handler.pendingItem.getDialog().isShowing())) {
                try {
                    this.handler.pendingItem.getDialog().dismiss();
                } catch (Exception e) {
                    // the dialog may already be detached from its window
                }
            }
            // AppHelper.dismissDialog runs on every remaining dialog, whether or not the dismiss
            // above ran.
            if (this.handler.pendingItem != null) {
                AppHelper.dismissDialog(this.handler.pendingItem.getDialog());
            }
        }
        if (this.handler.emergencyMessage == null) {
            for (int i = 0; i < this.handler.messages.size(); i++) {
                Message2 message = (Message2) this.handler.messages.get(i);
                long currentTimeMillis = System.currentTimeMillis();
                // Validity is half-open, from validFrom inclusive to validUntil exclusive;
                // example: validFrom 1000 and validUntil 2000 with the time at 2000 means the
                // message is skipped.
                boolean isValidNow = currentTimeMillis >= message.getValidFrom() && currentTimeMillis < message.getValidUntil();
                if (!message.isRead() && isValidNow && !this.handler.cachedCatalogs.contains(message.getId())) {
                    IViewHandler.showMessage(this.handler, message);
                    return;
                }
            }
            return;
        }
        // The emergency message gets the same id and time checks, but its read flag is ignored.
        if (!this.handler.cachedCatalogs.contains(this.handler.emergencyMessage.getId())) {
            long currentTimeMillis2 = System.currentTimeMillis();
            if (!(currentTimeMillis2 < this.handler.emergencyMessage.getValidFrom() || currentTimeMillis2 >= this.handler.emergencyMessage.getValidUntil())) {
                IViewHandler.showMessage(this.handler, this.handler.emergencyMessage);
            }
        }
    }
}
