/*
 * Resets the household account through the first household handler off the UI thread; then, on the
 * UI thread, it marks the splash screen as logged out with guest login off, sends the open and
 * destroyed broadcasts and starts the splash screen. A failed reset is printed and posted to the
 * UI, and nothing is restarted.
 */
package com.lormeno.twintv.ui.fragments;

import android.app.Activity;
import android.content.Intent;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Logout, unpair or guest login from the account page: forgets the stored login and restarts the
 * application from the splash screen, which then asks for a login.
 */
final class LogoutTask extends BackgroundTask {

    final SettingsAccountFragment fragment;

    LogoutTask(final SettingsAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        try {
            HandlerRegistry.getInstance().getHouseholdHandlers()[0].resetAccount();
            // Only a non-null result matters to onPostExecute; the empty string just marks
            // success.
            return "";
        } catch (HandlerException e) {
            e.printStackTrace();
            TwinTVBaseActivity.postResultToUi(e);
            // Null makes onPostExecute skip the restart.
            return null;
        }
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Activity activity = fragment.getActivity();
        if (result != null) {
            Splash.loggedOut = true;
            Splash.guestLoginDisabled = true;
            TwinTVBaseActivity.sendOpenBroadcast(activity);
            AbstractSettingsActivity.sendDestroyedBroadcast(activity);
            activity.startActivity(new Intent(activity, Splash.class));
        }
    }
}
