package com.lormeno.twintv.data2.handlers;

/**
 * Runs one log cycle on whatever thread executes it: opens the cycle, sends only when logging is
 * enabled, then closes it.
 */
final class ViewUpdateTask implements Runnable {
    final IViewHandler viewHandler;

    ViewUpdateTask(IViewHandler iViewHandler) {
        this.viewHandler = iViewHandler;
    }

    @Override
    public final void run() {
        // The cycle is opened and closed even when logging is disabled and nothing is sent.
        IViewHandler.startLogCycle(this.viewHandler);
        if (IViewHandler.isLoggingEnabled(this.viewHandler)) {
            this.viewHandler.logSender.send(IViewHandler.buildLogEvent(this.viewHandler));
        }
        IViewHandler.endLogCycle(this.viewHandler);
    }
}
