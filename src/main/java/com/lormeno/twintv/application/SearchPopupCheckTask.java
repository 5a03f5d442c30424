package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.licensing.Entitlements;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui.dialogs.SearchDialog;

/**
 * Helper task that checks in a background thread whether the search dialog may be created.
 */
final class SearchPopupCheckTask extends BackgroundTask {

    /**
     * The screen that receives the search dialog; it is read again on the UI thread in
     * onPostExecute.
     */
    final TwinTVBaseActivity activity;

    /**
     * Create the task
     *
     * @param activity the screen for which the search dialog must or must not be created
     */
    SearchPopupCheckTask(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        final Entitlements entitlements;
        boolean result = false;
        // Only the first licensing handler is consulted. With no handlers, an empty array or a
        // null first entry, the result stays false and no dialog is created.
        if (HandlerRegistry.getInstance().getLicensingHandlers() != null
                && HandlerRegistry.getInstance().getLicensingHandlers().length > 0
                && HandlerRegistry.getInstance().getLicensingHandlers()[0] != null) {
            entitlements = HandlerRegistry.getInstance().getLicensingHandlers()[0];
            new StringBuilder("TwinTVBaseActivity.createSearchPopup: ").append(entitlements.isEntitled(Feature.fSearch));
            // Only EntitlementResult.ok counts as entitled; every other result denies search.
            result = entitlements.isEntitled(Feature.fSearch) == EntitlementResult.ok;
        }
        return result;
    }

    @Override
    protected void onPostExecute(final Object entitled) {
        // Skipped once the screen is finishing, so no dialog is attached to a closing activity.
        // The cast relies on doInBackground always returning a Boolean.
        if (!activity.isFinishing() && (Boolean) entitled)
            activity.searchDialog = new SearchDialog(activity);
    }

}
