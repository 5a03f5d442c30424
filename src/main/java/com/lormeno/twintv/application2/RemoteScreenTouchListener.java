/*
 * Touch listener that consumes every touch on its view by returning true, so the view's own touch
 * handling never runs.
 */
package com.lormeno.twintv.application2;

import android.view.MotionEvent;
import android.view.View;

final class RemoteScreenTouchListener implements View.OnTouchListener {
    final RemoteScreen screen;

    RemoteScreenTouchListener(RemoteScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
