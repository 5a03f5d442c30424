package com.lormeno.twintv.application;

import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lormeno.twintv.d3.R;

/**
 * Shows the loading indicator of the splash screen, fading in over the stylesheet's loading
 * animation duration. The indicator is created on first use.
 */
final class ShowLoadingRunnable implements Runnable {

    final Splash splash;

    ShowLoadingRunnable(final Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        final LinearLayout background = (LinearLayout) splash.findViewById(R.id.page_splash_background);
        if (background == null) {
            return;
        }
        if (background.getChildCount() == 0) {
            background.addView(new ProgressBar(splash));
        }
        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration((long) Splash.loadingAnimationDuration);
        background.getChildAt(0).setVisibility(android.view.View.VISIBLE);
        background.getChildAt(0).startAnimation(fadeIn);
    }

}
