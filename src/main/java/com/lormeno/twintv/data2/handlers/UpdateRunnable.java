/*
 * Clears the handler's current-open state, sends the previous view event through logSender when
 * shouldLog allows it, and then clears the previous-open state. buildPreviousViewEvent runs before
 * clearPreviousOpen. Any exception from logging is printed, and the final clear still happens.
 */
package com.lormeno.twintv.data2.handlers;

final class UpdateRunnable implements Runnable {
    final IViewHandler handler;

    UpdateRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        IViewHandler.clearCurrentOpen(this.handler);
        try {
            if (IViewHandler.shouldLog(this.handler)) {
                this.handler.logSender.send(this.handler.buildPreviousViewEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        IViewHandler.clearPreviousOpen(this.handler);
    }
}
