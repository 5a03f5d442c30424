/*
 * Dialog button handler that finishes the UnexpectedError screen, whichever button index was
 * pressed.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {

    final UnexpectedError error;

    FinishClickListener(final UnexpectedError error) {
        this.error = error;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        error.finish();
    }

}
