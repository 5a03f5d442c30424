package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Logs the screen open for a settings activity in the background, then takes any pending action.
 */
final class SettingsLogTask extends BackgroundTask {

    final AbstractSettingsActivity activity;

    SettingsLogTask(final AbstractSettingsActivity ast) {
        this.activity = ast;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Assumes at least one logging handler is registered; only the first is used.
        HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenOpen(
                TwinTVBaseActivity.getScreenOpenTrigger(), activity.currentScreenEntity(), null, null);
        // Runs after the open is logged, so the log comes before the pending action.
        TwinTVBaseActivity.takePendingAction(null, false);
        return null;
    }
}
