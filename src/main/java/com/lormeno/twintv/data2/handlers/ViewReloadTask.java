/*
 * Calls syncRecordings with true, unlike ScheduledRefreshTask's false, and schedules nothing
 * afterwards.
 */
package com.lormeno.twintv.data2.handlers;

final class ViewReloadTask implements Runnable {
    final IViewHandler viewHandler;

    ViewReloadTask(IViewHandler iViewHandler) {
        this.viewHandler = iViewHandler;
    }

    @Override
    public final void run() {
        IViewHandler.syncRecordings(this.viewHandler, true);
    }
}
