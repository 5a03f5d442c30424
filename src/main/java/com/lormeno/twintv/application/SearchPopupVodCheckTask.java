/*
 * Decides in the background whether speech search is offered. It requires a first licensing
 * handler, at least one speech search handler, and an ok entitlement for the search feature. When
 * the check passes and the activity is not finishing, onPostExecute creates the speech dialog on
 * the activity.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.licensing.Entitlements;
import com.lormeno.twintv.data2.interfaces.SpeechSearchHandler;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui.dialogs.SpeechDialog;

/**
 * Helper task that checks in a background thread whether the speech search dialog may be created.
 */
final class SearchPopupVodCheckTask extends BackgroundTask {

    final TwinTVBaseActivity activity;

    /**
     * Create the task
     *
     * @param activity the screen for which the search dialog must or must not be created
     */
    SearchPopupVodCheckTask(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        final Entitlements entitlements;
        final SpeechSearchHandler[] voiceControls;
        boolean result = false;
        // A null licensing array, an empty one, or one whose first element is null leaves result
        // false, so no dialog is created.
        if (HandlerRegistry.getInstance().getLicensingHandlers() != null
                && HandlerRegistry.getInstance().getLicensingHandlers().length > 0
                && HandlerRegistry.getInstance().getLicensingHandlers()[0] != null) {
            entitlements = HandlerRegistry.getInstance().getLicensingHandlers()[0];
            // Speech handlers are read only inside this branch, so without licensing they are
            // never checked.
            voiceControls = HandlerRegistry.getInstance().getSpeechSearchHandlers();

            new StringBuilder("TwinTVBaseActivity.createSearchPopup: ").append(entitlements.isEntitled(Feature.fSearch));
            result = voiceControls.length > 0 && entitlements.isEntitled(Feature.fSearch) == EntitlementResult.ok;
        }
        return result;
    }

    @Override
    protected void onPostExecute(final Object entitled) {
        // The Boolean from doInBackground is unboxed here, and a finishing activity gets no
        // dialog.
        if (!activity.isFinishing() && (Boolean) entitled)
            activity.speechDialog = new SpeechDialog(activity);
    }

}
