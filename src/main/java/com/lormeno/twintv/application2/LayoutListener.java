package com.lormeno.twintv.application2;

import android.view.ViewTreeObserver;

/**
 * Sets the home screen up once its content view has been given a size, which the grid is built
 * from.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final NewHomeScreen screen;

    LayoutListener(NewHomeScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onGlobalLayout() {
        if (screen.contentView.getWidth() == 0 || screen.contentView.getHeight() == 0)
            return;
        screen.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        NewHomeScreen.setupLayout(screen);
    }
}
