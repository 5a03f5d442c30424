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
        // Reloads the live events into the handler's session first, then schedules the next
        // refresh. The task returns no result.
        this.runnable.handler.settingsStore.loadLiveEvents2(this.runnable.handler.dataRepository);
        this.runnable.handler.scheduleCacheRefresh();
        return null;
    }
}
