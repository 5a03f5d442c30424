/*
 * Runs updateRecordingStates on the handler once per run and schedules nothing itself.
 */
package com.lormeno.twintv.data2.handlers;

final class ViewRefreshTask implements Runnable {
    final IViewHandler viewHandler;

    ViewRefreshTask(IViewHandler iViewHandler) {
        this.viewHandler = iViewHandler;
    }

    @Override
    public final void run() {
        IViewHandler.updateRecordingStates(this.viewHandler);
    }
}
