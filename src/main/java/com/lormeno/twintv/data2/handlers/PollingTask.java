/*
 * Counts the handler's loggingSeconds toward zero about once a second and saves the logging times
 * at intervals. It runs until the scheduler shuts down or terminates, or until the thread is
 * interrupted.
 */
package com.lormeno.twintv.data2.handlers;

final class PollingTask implements Runnable {
    final IViewHandler viewHandler;
    /**
     * Ticks since the last save; after the 301st increment it exceeds 300, which calls
     * saveLoggingTimes and starts the count again at zero.
     */
    private int tickCount;

    PollingTask(IViewHandler iViewHandler) {
        this.viewHandler = iViewHandler;
        this.tickCount = 0;
    }

    @Override
    public final void run() {
        while (!this.viewHandler.scheduler.isShutdown() && !this.viewHandler.scheduler.isTerminated()) {
            try {
                // loggingSeconds moves one step toward zero per tick from either sign;
                // shouldClientLog runs only once it is zero.
                if (this.viewHandler.loggingSeconds > 0) {
                    this.viewHandler.loggingSeconds -= 1;
                } else if (this.viewHandler.loggingSeconds < 0) {
                    this.viewHandler.loggingSeconds += 1;
                } else {
                    this.viewHandler.shouldClientLog();
                }
                Thread.sleep(1000);
                this.tickCount += 1;
                if (this.tickCount > 300) {
                    this.tickCount = 0;
                    this.viewHandler.saveLoggingTimes();
                }
            } catch (InterruptedException e) {
                // An interrupt clears the handler's countdown thread and ends the loop.
                IViewHandler.clearCountDownThread(this.viewHandler);
                e.printStackTrace();
                return;
            }
        }
    }
}
