/*
 * Turns a view click into the activity's back handling, so an on-screen button behaves like the
 * system back key.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.view.View;

final class BackClickListener2 implements View.OnClickListener {

    final Activity activity;

    BackClickListener2(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.onBackPressed();
    }

}
