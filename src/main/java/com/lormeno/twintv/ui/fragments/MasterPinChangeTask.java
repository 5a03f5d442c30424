/*
 * Runs as a background task built by the change-master-PIN settings page. The background step
 * fetches the household from the first household handler, writes the PIN into it and sends it
 * back. Its return value is the only link to the result step, where a non-null household means
 * success.
 */
package com.lormeno.twintv.ui.fragments;

import android.widget.EditText;
import android.widget.Toast;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.Household;
import com.lormeno.twintv.data2.providers.AccountProvider;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Stores the new master PIN with the household, then reports the outcome in a toast. On success
 * the three PIN fields are cleared.
 */
final class MasterPinChangeTask extends BackgroundTask {

    final SettingsChangeMasterPinFragment fragment;
    final String pin;
    final EditText oldPinEdit;
    final EditText newPinEdit1;
    final EditText newPinEdit2;

    MasterPinChangeTask(final SettingsChangeMasterPinFragment fragment, final String pin, final EditText oldPinEdit,
            final EditText newPinEdit1, final EditText newPinEdit2) {
        this.fragment = fragment;
        this.pin = pin;
        this.oldPinEdit = oldPinEdit;
        this.newPinEdit1 = newPinEdit1;
        this.newPinEdit2 = newPinEdit2;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        try {
            // Only the first household handler is used; the household is read fresh and written
            // back whole, carrying the new PIN.
            final AccountProvider account = HandlerRegistry.getInstance().getHouseholdHandlers()[0];
            final Household household = account.getHousehold();
            household.setPinCode(pin);
            account.updateHousehold(household);
            return household;
        } catch (final HandlerException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // The fields are left as typed on failure, so the entries stay for another try.
        if (result != null) {
            oldPinEdit.setText("");
            newPinEdit1.setText("");
            newPinEdit2.setText("");
            Toast.makeText(fragment.getActivity(), Application.getString(TextKey.settingsMasterpinSucceeded), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getActivity(), Application.getString(TextKey.settingsMasterpinFailed), Toast.LENGTH_SHORT).show();
        }
    }
}
