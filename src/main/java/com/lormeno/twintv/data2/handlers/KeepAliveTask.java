/*
 * Background task that sends a keepSessionAlive request to the operator endpoint with the
 * handler's contentReadKey. It then reschedules the handler's authRefreshTask, 1500 seconds later
 * after a successful request or 60 seconds later after a failed one.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

import java.util.concurrent.TimeUnit;

final class KeepAliveTask extends BackgroundTask {
    final KeepAliveRunnable runnable;

    KeepAliveTask(KeepAliveRunnable runnable) {
        super();
        this.runnable = runnable;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return keepSessionAlive();
    }

    private String keepSessionAlive() {
        boolean result = false;
        String root = IViewHandler.getIMRootOperator(Preferences.getString("iview.im_root_http", null), "Operator");
        String query = "ACTION=keepSessionAlive&CONTENT_READ_KEY=" + this.runnable.handler.contentReadKey;
        try {
            // Any exception is only printed, so a failed request still leads to a reschedule, just
            // sooner.
            IViewHandler.sendRequest(this.runnable.handler, root + "?" + query);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelling the previous future without interrupting leaves a single pending refresh
        // after the new one is scheduled.
        if (this.runnable.handler.authFuture != null) {
            this.runnable.handler.authFuture.cancel(false);
        }
        // Scheduling on a stopped executor throws RejectedExecutionException, so no reschedule
        // happens once the scheduler is shut down or terminated.
        if (!(this.runnable.handler.scheduler.isShutdown() || this.runnable.handler.scheduler.isTerminated())) {
            this.runnable.handler.authFuture = this.runnable.handler.scheduler.schedule(this.runnable.handler.authRefreshTask, (long) (result ? 1500 : 60), TimeUnit.SECONDS);
        }
        return null;
    }
}
