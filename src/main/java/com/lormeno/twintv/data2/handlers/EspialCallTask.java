package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.tasks.BackgroundTask;

final class EspialCallTask extends BackgroundTask {

    private final EspialStartRunnable task;

    EspialCallTask(EspialStartRunnable task) {
        this.task = task;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return callEspial();
    }

    /**
     * Renewal failures are only printed. The task returns null either way, so a caller cannot tell
     * success from failure.
     */
    private String callEspial() {
        try {
            EspialHandler.renewPlayLease(task.handler);
        } catch (HandlerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
