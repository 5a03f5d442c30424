package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Loads the items of the current screen's catalog again in the background, then refreshes the
 * screen's content. Posted as a Runnable, it starts the same reload.
 */
final class ReloadTask extends BackgroundTask implements Runnable {

    final TwinTVBaseActivity activity;

    ReloadTask(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        execute(new String[0]);
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // A screen without a catalog has nothing to load again.
        if (activity.getCurrentScreen() != null && activity.getCurrentScreen().getCatalog() != null) {
            final Catalog catalog = activity.getCurrentScreen().getCatalog();
            catalog.reset();
            catalog.loadItems();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Object result) {
        activity.refreshContent();
    }
}
