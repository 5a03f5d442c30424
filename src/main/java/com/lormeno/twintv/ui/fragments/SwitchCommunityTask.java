package com.lormeno.twintv.ui.fragments;

import android.app.Activity;
import android.content.Intent;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Guest switch to another community. Params: community name, community id (null when no row is
 * selected). Logs in with the guest credentials of the community of that id, then restarts the
 * application from the splash screen, which logs in again with them.
 */
final class SwitchCommunityTask extends BackgroundTask {

    final SettingsAccountFragment fragment;

    SwitchCommunityTask(final SettingsAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        if (params == null) {
            return null;
        }
        for (Object entry : Session.getInstance().getCommunities()) {
            Community community = (Community) entry;
            if (community.getId().equals(params[1])) {
                try {
                    return HandlerRegistry.getInstance().getHouseholdHandlers()[0].login(community.getUsername(),
                            community.getPassword());
                } catch (HandlerException e) {
                    e.printStackTrace();
                    TwinTVBaseActivity.postResultToUi(e);
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Activity activity = fragment.getActivity();
        if (result != null) {
            TwinTVBaseActivity.sendOpenBroadcast(activity);
            AbstractSettingsActivity.sendDestroyedBroadcast(activity);
            activity.startActivity(new Intent(activity, Splash.class));
        }
    }
}
