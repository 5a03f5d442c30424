package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Helper class to log screen open commands in the background thread.
 */
final class ScreenOpenLogTask extends BackgroundTask {

    final TwinTVBaseActivity activity;

    ScreenOpenLogTask(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // A current screen logs its menu group, item and catalog. MenuMore without a screen logs a
        // synthetic "MenuMore" group. Any other screenless activity logs nothing.
        if (activity.getCurrentScreen() != null) {
            HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenOpen(TwinTVBaseActivity
                    .getScreenOpenTrigger(), activity.getCurrentScreen().getMenuGroup(), activity.getCurrentScreen()
                    .getItem(), activity.getCurrentScreen().getCatalog());
        } else if (activity instanceof MenuMore) {
            HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenOpen(TwinTVBaseActivity
                    .getScreenOpenTrigger(), new MenuGroup(null, "MenuMore", null), null, null);
        }

        // The trigger is cleared after every run, logged or not, so it does not carry over to a
        // later screen open.
        TwinTVBaseActivity.setScreenOpenTrigger(null, false);
        return null;
    }

}
