package com.lormeno.twintv.data2.handlers;

import android.support.v4.app.FragmentActivity;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.Payload;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

/**
 * Shows the exception's configured error title and message in a dialog on the current activity, in
 * the same way as the auth prompt.
 */
final class ShowPinPromptRunnable implements Runnable {
    final IViewHandler handler;
    private final HandlerException exception;

    ShowPinPromptRunnable(IViewHandler handler, HandlerException exception) {
        this.handler = handler;
        this.exception = exception;
    }

    @Override
    public final void run() {
        FragmentActivity activity = AppHelper.getActivity();
        String title = this.exception.getErrorText().getTitle();
        String msg = this.exception.getErrorText().getMessage();
        this.exception.getErrorText();
        String[] choices = Payload.getButtons();
        DialogWrapper dialogWrapper = new DialogWrapper(activity, msg, title, choices, false);
        this.exception.getErrorText();
        // True only when Payload supplies buttons.
        boolean isRefreshButton = Payload.getButtons() != null;
        dialogWrapper.showDialog(true, isRefreshButton);
    }

}
