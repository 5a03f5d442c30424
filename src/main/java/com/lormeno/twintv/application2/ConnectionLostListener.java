/*
 * Handles OK in the connection-lost dialog.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;

final class ConnectionLostListener implements DialogInterface.OnClickListener {
	final ConnectionLostDialog dialog;

	ConnectionLostListener(ConnectionLostDialog connectionLostDialog) {
		dialog = connectionLostDialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) { 
		// The keyboard is hidden first, so the following onBackPressed goes on to the base
		// activity instead of only closing the layer.
		dialog.screen.toggleKeyboard(false);
		dialog.screen.onBackPressed();
		dialogInterface.cancel();
	}
}
