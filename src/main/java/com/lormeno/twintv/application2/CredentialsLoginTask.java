package com.lormeno.twintv.application2;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * The login with a user name and password (params) that the login screens share: the household
 * handler's login. A refused login shows the handler's error and gives null to onPostExecute.
 */
public abstract class CredentialsLoginTask extends BackgroundTask {

    @Override
    protected final Object doInBackground(final Object[] params) {
        try {
            return HandlerRegistry.getInstance().getHouseholdHandlers()[0].login((String) params[0], (String) params[1]);
        } catch (final HandlerException e) {
            TwinTVBaseActivity.postResultToUi(e);
            return null;
        }
    }
}
