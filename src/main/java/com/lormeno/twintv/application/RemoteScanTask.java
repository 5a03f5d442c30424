/*
 * Scans for remote devices in the background, then either reports that none were found or opens
 * the remote device screen. onPreExecute takes the first remote handler, which the background scan
 * also uses, and shows a progress dialog only when no devices are known yet. onPostExecute drops
 * the result if that progress dialog was closed meanwhile. It shows an error dialog if no devices
 * turned up after the retries. Otherwise it opens the remote screen and passes an AppContext
 * through the pending action table.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.lormeno.twintv.application2.RemoteScreen;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.remote.RemoteDeviceManager;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

/**
 * Background task for scanning the remote devices.
 */
final class RemoteScanTask extends BackgroundTask {

    final TwinTVBaseActivity activity;

    /**
     * Null when devices were already known at the start, so a scan that started with devices never
     * ends in the empty-result dialog.
     */
    private ProgressDialog progressDialog;
    private RemoteDeviceManager remoteDeviceManager;

    RemoteScanTask(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(final Object[] arg0) {
        return scanForRemoteDevices();
    }

    @Override
    protected void onPostExecute(final Object result) {
        // A progress dialog that is no longer showing was closed before the scan ended, so the
        // result is dropped.
        if (progressDialog != null && !progressDialog.isShowing())
            return;

        if (progressDialog != null)
            progressDialog.dismiss();

        // Only a scan that started with no known devices can reach this dialog.
        if (progressDialog != null && remoteDeviceManager.getRemoteDevices().size() <= 0) {
            // no nexx-devices found after retry
            if (!activity.isFinishing()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(Application.getString(TextKey.errRCNoNexx));
                builder.setCancelable(false);
                builder.setPositiveButton(
                        Application.getString(TextKey.genOk),
                        new CancelClickListener(this));

                final DialogWrapper d = new DialogWrapper(builder.create());
                d.setTitle(Application.getString(TextKey.popupRCNoNexxTitle));
                d.setDefaultIcon();
                // The dialog's only button cancels it through CancelClickListener.
                d.show(true);
            }
            return;
        }

        // open remote device screen
        final Intent intent = new Intent(activity, RemoteScreen.class);
        final Bundle bundle = new Bundle();
        // The AppContext goes through the pending action table; the new screen receives only its id
        // in the "actionCtr" extra.
        final int actionCtr = TwinTVBaseActivity.nextActionId();
        // The context copied from the current screen is disabled before being passed to the new
        // screen.
        final AppContext epgPager = new AppContext(activity.getCurrentScreen(), true);
        epgPager.setEnabled(false);
        TwinTVBaseActivity.putPendingAction(actionCtr, epgPager);
        bundle.putInt("actionCtr", actionCtr);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // The new screen slides in from the bottom while the current one stays visible underneath.
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.remain_visible);
    }

    @Override
    protected void onPreExecute() {
        remoteDeviceManager = HandlerRegistry.getInstance().getRemoteHandlers()[0];
        // The progress dialog is attached to the activity AppHelper reports as current, which may
        // not be this task's activity.
        if (remoteDeviceManager.getRemoteDevices().size() == 0)
            progressDialog = ProgressDialog.show(AppHelper.getActivity(), "",
                    Application.getString(TextKey.genLoading), false);
    }

    private String scanForRemoteDevices() {
        // With devices already known, a single scan refreshes them without waiting.
        if (remoteDeviceManager.getRemoteDevices().size() > 0)
            remoteDeviceManager.scan();
        else {
            // On a first start, the manager is started and scanned, then after one second up to
            // three more scans run one second apart while the list is still empty. In the worst
            // case this waits 4 seconds in total.
            remoteDeviceManager.start();
            remoteDeviceManager.scan();
            // retry a few times while no devices were found
            try {
                Thread.sleep(1000);
                for (int i = 0; i < 3; i++) {
                    if (remoteDeviceManager.getRemoteDevices().size() == 0) {
                        remoteDeviceManager.scan();
                        Thread.sleep(1000);
                    }
                }
            } catch (final InterruptedException e) {
                // An interrupt ends the retries early, and onPostExecute judges whatever devices
                // were found so far.
                e.printStackTrace();
            }
        }

        return null;
    }

}
