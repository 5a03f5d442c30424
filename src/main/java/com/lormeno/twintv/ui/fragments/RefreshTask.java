package com.lormeno.twintv.ui.fragments;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Logs the screen open for a settings page in the background, then clears the open trigger.
 */
final class RefreshTask extends BackgroundTask {

    final TwinTVBaseFragment fragment;

    RefreshTask(final TwinTVBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenOpen(
                TwinTVBaseActivity.getScreenOpenTrigger(), fragment.getPageInfo(), null, null);
        TwinTVBaseActivity.setScreenOpenTrigger(null, false);
        return null;
    }
}
