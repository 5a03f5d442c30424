/*
 * Calls syncRecordings with false, where ViewReloadTask passes true, then, while the scheduler
 * still runs, schedules quotaTask once after 3600 seconds.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.concurrent.TimeUnit;

final class ScheduledRefreshTask implements Runnable {
    final IViewHandler viewHandler;

    ScheduledRefreshTask(IViewHandler iViewHandler) {
        this.viewHandler = iViewHandler;
    }

    @Override
    public final void run() {
        IViewHandler.syncRecordings(this.viewHandler, false);
        if (!this.viewHandler.scheduler.isShutdown() && !this.viewHandler.scheduler.isTerminated()) {
            this.viewHandler.scheduler.schedule(this.viewHandler.quotaTask, 3600L, TimeUnit.SECONDS);
        }
    }
}
