package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Builds the rows of VodOverview in the background (loading the catalogs they show), then shows
 * them with the selected row.
 */
final class VodLoadTask extends BackgroundTask {
    final VodOverview activity;

    VodLoadTask(VodOverview activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return activity.createAdapter();
    }

    @Override
    protected void onPostExecute(Object result) {
        activity.listView.setAdapter((VodOverviewAdapter) result);
        if (activity.selectedIndex >= 0)
            activity.listView.setSelection(activity.selectedIndex);
    }
}
