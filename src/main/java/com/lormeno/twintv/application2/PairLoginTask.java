package com.lormeno.twintv.application2;

import android.view.View;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Logs in with a pairing code. Success ends the screen as a successful login; failure makes the
 * OK button clickable again. The handler's login(String) catches its own errors and returns null,
 * so a wrong code shows no error; only an error a handler throws is shown.
 */
final class PairLoginTask extends BackgroundTask {

    final Login_Pair screen;
    final String code;
    final View okButton;

    PairLoginTask(final Login_Pair screen, final String code, final View okButton) {
        this.screen = screen;
        this.code = code;
        this.okButton = okButton;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        try {
            return HandlerRegistry.getInstance().getHouseholdHandlers()[0].login(code);
        } catch (final HandlerException e) {
            TwinTVBaseActivity.postResultToUi(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(final Object result) {
        if (result != null) {
            screen.applyScreenTitle();
        } else {
            okButton.setClickable(true);
        }
    }

}
