/*
 * Loads the handler's messages, then schedules messageRefreshTask after the configured polling
 * interval and keeps its future in messagesFuture so it can be cancelled later. Nothing is
 * scheduled once the scheduler is shut down or terminated.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Session;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class ScheduleMessagesRunnable implements Runnable {
    final IViewHandler handler;

    ScheduleMessagesRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.loadMessages();
        int msgRefreshIntervalMinutes = Session.getInstance().getConfig().getMessagePollingInterval();
        if (!(this.handler.scheduler.isShutdown() || this.handler.scheduler.isTerminated())) {
            // The interval is multiplied by 60 to get seconds, and zero or a negative value falls
            // back to 3600; example: 15 gives 900 seconds.
            ScheduledFuture<?> scheduledFuture = this.handler.scheduler.schedule(this.handler.messageRefreshTask, (long) (msgRefreshIntervalMinutes > 0 ? msgRefreshIntervalMinutes * 60 : 3600), TimeUnit.SECONDS);
            this.handler.messagesFuture = scheduledFuture;
        }
    }
}
