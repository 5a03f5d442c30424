/*
 * Updates the recording quota, then, unless the scheduler is shut down or terminated, schedules
 * recordingsTask to run in 600 seconds and keeps its future on the handler.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.concurrent.TimeUnit;

final class ScheduledLicenseTask implements Runnable {
    final IViewHandler viewHandler;

    ScheduledLicenseTask(IViewHandler iViewHandler) {
        this.viewHandler = iViewHandler;
    }

    @Override
    public final void run() {
        this.viewHandler.updateRecordingQuota();
        if (!this.viewHandler.scheduler.isShutdown() && !this.viewHandler.scheduler.isTerminated()) {
            this.viewHandler.recordingsFuture = this.viewHandler.scheduler.schedule(this.viewHandler.recordingsTask, 600L, TimeUnit.SECONDS);
        }
    }
}
