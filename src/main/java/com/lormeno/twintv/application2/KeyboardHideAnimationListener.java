/*
 * Listens to the keyboard layer's fade-out and acts only at its end, removing the layer from the
 * page content given at construction.
 */
package com.lormeno.twintv.application2;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Once the keyboard layer has faded out, it is taken off the page.
 */
final class KeyboardHideAnimationListener implements Animation.AnimationListener {
    final RemoteScreen screen;
    final ViewGroup pageContent;

    KeyboardHideAnimationListener(RemoteScreen screen, ViewGroup pageContent) {
        this.screen = screen;
        this.pageContent = pageContent;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The layer is read from the screen when the animation ends, not at construction, so
        // whatever layer the screen holds then is removed.
        pageContent.removeView(screen.keyboardLayer);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
