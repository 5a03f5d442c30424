/*
 * Runnable that, when run, makes the same network-error call as ClearDialogRunnable on the
 * activity AppHelper currently returns.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.utils.AppHelper;

final class ClearPromptRunnable implements Runnable {
    final IViewHandler handler;

    ClearPromptRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        AppHelper.showNetworkError(AppHelper.getActivity());
    }

}
