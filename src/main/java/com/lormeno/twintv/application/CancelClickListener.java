/*
 * Dialog button handler that cancels the dialog it belongs to, which also fires any cancel
 * listener registered on that dialog.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final RemoteScanTask owner;

    CancelClickListener(final RemoteScanTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }

}
