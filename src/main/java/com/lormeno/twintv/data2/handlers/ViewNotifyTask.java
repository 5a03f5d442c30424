/*
 * Sends the event built from the previous play through logSender, but only when shouldLog allows
 * it; it clears nothing.
 */
package com.lormeno.twintv.data2.handlers;

final class ViewNotifyTask implements Runnable {
    final IViewHandler viewHandler;

    ViewNotifyTask(IViewHandler iViewHandler) {
        this.viewHandler = iViewHandler;
    }

    @Override
    public final void run() {
        if (IViewHandler.shouldLog(this.viewHandler)) {
            this.viewHandler.logSender.send(IViewHandler.buildPreviousPlayEvent(this.viewHandler));
        }
    }
}
