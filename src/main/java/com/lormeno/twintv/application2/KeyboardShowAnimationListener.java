package com.lormeno.twintv.application2;

import android.content.Context;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

/**
 * Once the keyboard layer has faded in, the input field takes the focus and the soft keyboard
 * opens on it.
 */
final class KeyboardShowAnimationListener implements Animation.AnimationListener {
    final RemoteScreen screen;

    KeyboardShowAnimationListener(RemoteScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        screen.inputField.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(screen.inputField, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
