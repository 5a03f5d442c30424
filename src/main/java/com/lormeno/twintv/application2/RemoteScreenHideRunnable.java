/*
 * Runnable that switches the remote screen's keyboard off and then removes the keyboard button
 * from the layout entirely.
 */
package com.lormeno.twintv.application2;

import android.view.View;

final class RemoteScreenHideRunnable implements Runnable {
    final RemoteScreen screen;

    RemoteScreenHideRunnable(RemoteScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        this.screen.toggleKeyboard(false);
        this.screen.keyboardButton.setVisibility(View.GONE);
    }
}
