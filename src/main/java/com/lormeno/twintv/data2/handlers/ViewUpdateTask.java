/*
 * Clears the current play, sends the previous-play event if shouldLog allows, then clears the
 * previous play; the event must be built before that last clear.
 */
package com.lormeno.twintv.data2.handlers;

final class ViewUpdateTask implements Runnable {
    final IViewHandler viewHandler;

    ViewUpdateTask(IViewHandler iViewHandler) {
        this.viewHandler = iViewHandler;
    }

    @Override
    public final void run() {
        IViewHandler.clearCurrentPlay(this.viewHandler);
        if (IViewHandler.shouldLog(this.viewHandler)) {
            this.viewHandler.logSender.send(IViewHandler.buildPreviousPlayEvent(this.viewHandler));
        }
        IViewHandler.clearPreviousPlay(this.viewHandler);
    }
}
