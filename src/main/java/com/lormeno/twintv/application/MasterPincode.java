/*
 * Screen that takes a new master PIN, built on LoginForm's layout with two numeric password fields
 * and OK. A click on OK checks the two entries on the spot. If they pass, a BackgroundTask writes
 * the PIN into the household of the first household handler, and onPostExecute either finishes or
 * re-enables OK.
 */
package com.lormeno.twintv.application;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.Household;
import com.lormeno.twintv.data2.providers.AccountProvider;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Asks for a new master PIN of 4 digits twice and stores it with the household, checked as
 * Settings checks a new one. Returns RESULT_OK once
 * stored, RESULT_CANCELED on back.
 */
public class MasterPincode extends LoginForm {

    EditText pin;
    EditText repeat;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pin = addField(TextKey.masterPinHintOne);
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        repeat = addField(TextKey.masterPinHintTwo);
        repeat.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        addOkButton(TextKey.genOk);
        setTitle(Application.getString(TextKey.masterPinTitle));
    }

    @Override
    public void onClick(final View v) {
        if (v != okButton) {
            super.onClick(v);
            return;
        }
        final String code = pin.getText().toString();
        // Mismatch is checked before length, so two different entries get the no-match error even
        // when one has the wrong length. Both errors are set on the repeat field.
        if (!code.equals(repeat.getText().toString())) {
            repeat.setError(Application.getString(TextKey.settingsMasterpinErrNomatch));
            return;
        }
        // Only the count of characters is checked here: "123" or "12345" is rejected, "1234"
        // passes.
        if (code.length() != 4) {
            repeat.setError(Application.getString(TextKey.settingsMasterpinErrLength));
            return;
        }
        // OK is blocked while the task runs, so the same PIN cannot be submitted twice at once.
        okButton.setClickable(false);
        new BackgroundTask() {
            @Override
            protected Object doInBackground(final Object[] params) {
                try {
                    // The household is read, changed and written back through that one handler. A
                    // HandlerException from any step is passed to postResultToUi and yields a null
                    // result.
                    final AccountProvider account = HandlerRegistry.getInstance().getHouseholdHandlers()[0];
                    final Household household = account.getHousehold();
                    household.setPinCode(code);
                    account.updateHousehold(household);
                    // The household, not null here, tells onPostExecute that the PIN was stored.
                    return household;
                } catch (final HandlerException e) {
                    TwinTVBaseActivity.postResultToUi(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final Object result) {
                if (result != null) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    okButton.setClickable(true);
                }
            }
        }.executeTask(new String[0]);
    }
}
