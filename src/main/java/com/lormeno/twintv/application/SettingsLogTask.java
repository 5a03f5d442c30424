package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Logs the screen open for a settings activity in the background, then clears the open trigger.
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
        // Cleared after the open is logged, so the trigger does not carry over to a later screen.
        TwinTVBaseActivity.setScreenOpenTrigger(null, false);
        return null;
    }
}
