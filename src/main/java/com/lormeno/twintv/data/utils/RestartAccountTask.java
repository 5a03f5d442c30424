/*
 * Resets the account through the first household handler on a background thread and, on success,
 * sends the app back to Splash. The background step returns an empty string on success and null
 * after a HandlerException, which it posts to the UI instead. onPostExecute decides whether to
 * restart from that null check alone.
 */
package com.lormeno.twintv.data.utils;

import android.content.Intent;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.providers.AccountProvider;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

final class RestartAccountTask extends BackgroundTask {
    final RestartController owner;

    RestartAccountTask(RestartController owner) {
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return resetAccount3();
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (((String) result) != null) {
            // Both of Splash's static flags are set before Splash is started.
            Splash.loggedOut = true;
            Splash.guestLoginDisabled = true;
            Intent intent = new Intent(AppHelper.getActivity(), Splash.class);
            TwinTVBaseActivity.sendOpenBroadcast(AppHelper.getActivity());
            AbstractSettingsActivity.sendDestroyedBroadcast(AppHelper.getActivity());
            AppHelper.getActivity().startActivity(intent);
        }
    }

    private static String resetAccount3() {
        String errorMessage = null;
        try {
            AccountProvider accounthandler = HandlerRegistry.getInstance().getHouseholdHandlers()[0];
            accounthandler.resetAccount();
            errorMessage = "";
        } catch (HandlerException ex) {
            ex.printStackTrace();
            TwinTVBaseActivity.postResultToUi(ex);
        }
        return errorMessage;
    }

}
