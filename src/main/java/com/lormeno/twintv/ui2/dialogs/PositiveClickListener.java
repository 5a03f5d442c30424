/*
 * Handles DialogWrapper's OK button: when finishOnConfirm is set, it sends a back press to the
 * activity from AppHelper; otherwise the click has no effect beyond the dialog's own dismissal.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.content.DialogInterface;

import com.lormeno.twintv.data.utils.AppHelper;

final class PositiveClickListener implements DialogInterface.OnClickListener {
    final boolean finishOnConfirm;
    final DialogWrapper owner;

    PositiveClickListener(final DialogWrapper owner, final boolean finishOnConfirm) {
        this.owner = owner;
        this.finishOnConfirm = finishOnConfirm;
    }

    public final void onClick(final DialogInterface dialogInterface, final int n) {
        if (this.finishOnConfirm) {
            AppHelper.getActivity().onBackPressed();
        }
    }
}
