package com.lormeno.twintv.application;

import android.view.ViewGroup;

import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Runs after a reload is started: the media items shown on the screen are refreshed on the UI
 * thread.
 */
final class ReloadFinishTask extends BackgroundTask {

    final TwinTVBaseActivity activity;

    ReloadFinishTask(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return null;
    }

    @Override
    protected void onPostExecute(final Object result) {
        activity.refreshMediaItems((ViewGroup) activity.findViewById(android.R.id.content).getRootView());
    }
}
