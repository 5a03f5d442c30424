package com.lormeno.twintv.ui.views.items;

import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

/**
 * Runs once the info text of a VodAssetView has its size: text taller than the view becomes
 * scrollable, which VodAssetView.dispatchTouchEvent then keeps from the parent.
 */
final class DelayedLayoutTask implements Runnable {
    final VodAssetView view;
    final TextView info;

    DelayedLayoutTask(VodAssetView view, TextView info) {
        this.view = view;
        this.info = info;
    }

    @Override
    public final void run() {
        view.expanded = VodAssetView.measureTextHeight(info) > info.getHeight();
        info.setMovementMethod(view.expanded ? ScrollingMovementMethod.getInstance() : null);
    }
}
