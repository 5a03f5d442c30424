package com.lormeno.twintv.application2;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Logs in with the credentials of one selected community. Params: user name, password. Success ends the screen as a successful login; failure shows
 * the error and makes the button clickable again.
 */
final class AnonymousLoginTask extends BackgroundTask {

    final Login_Anonymous screen;

    AnonymousLoginTask(final Login_Anonymous screen) {
        this.screen = screen;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        try {
            return HandlerRegistry.getInstance().getHouseholdHandlers()[0].login((String) params[0], (String) params[1]);
        } catch (final HandlerException e) {
            TwinTVBaseActivity.postResultToUi(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(final Object result) {
        if (result != null) {
            screen.applyScreenTitle();
        } else if (screen.okButton != null) {
            screen.okButton.setClickable(true);
        }
    }

}
