package com.lormeno.twintv.application;

import android.view.View;

/**
 * Click listener that makes a view act like the back key.
 */
final class BackClickListener2 implements View.OnClickListener {

    final TwinTVBaseActivity activity;

    BackClickListener2(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.onBackPressed();
    }

}
