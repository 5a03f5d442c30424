package com.lormeno.twintv.application;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.Payload;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

/**
 * Shows a dialog with the payload's title and message on the activity AppHelper reports as
 * current. Its OK leaves the player, which has nothing to play after an error; any other screen
 * (a login form, say) stays open for another try.
 */
final class ErrorDialogRunnable2 implements Runnable {

    final Payload payload;

    ErrorDialogRunnable2(final Payload payload) {
        this.payload = payload;
    }

    @Override
    public void run() {
        final DialogWrapper wrapper = new DialogWrapper(AppHelper.getActivity(), payload.getMessage(), payload.getTitle(),
                Payload.getButtons(), AppHelper.getActivity() instanceof Player);
        // The second flag is true only when Payload has button text.
        wrapper.showDialog(true, Payload.getButtons() != null);
    }

}
