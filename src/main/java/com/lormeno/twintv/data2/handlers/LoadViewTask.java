package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.tasks.BackgroundTask;

final class LoadViewTask extends BackgroundTask {
    private final LoadViewRunnable runnable;

    LoadViewTask(LoadViewRunnable runnable) {
        super();
        this.runnable = runnable;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Stores the handler's settings first, then schedules the cache refresh. The task returns
        // no result.
        this.runnable.handler.settingsStore.update(this.runnable.handler.settings);
        this.runnable.handler.scheduleCacheRefresh();
        return null;
    }
}
