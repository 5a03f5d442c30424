/*
 * Hides the splash screen's loading indicator, taken to be the first child of its background
 * layout, by clearing its animation and setting it GONE.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.widget.LinearLayout;

import com.lormeno.twintv.d3.R;

/**
 * Hides the loading indicator of the splash screen, if one was shown.
 */
final class HideLoadingRunnable implements Runnable {

    final Splash splash;

    HideLoadingRunnable(final Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        final LinearLayout background = (LinearLayout) splash.findViewById(R.id.page_splash_background);
        // A missing or empty background layout means there is no indicator to hide, so the run
        // does nothing.
        if (background != null && background.getChildCount() > 0) {
            background.getChildAt(0).clearAnimation();
            background.getChildAt(0).setVisibility(View.GONE);
        }
    }

}
