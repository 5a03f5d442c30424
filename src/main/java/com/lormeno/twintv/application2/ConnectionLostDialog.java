/*
 * Runnable that shows a connection-lost alert over a RemoteScreen with a title and the default
 * icon. Its OK button's ConnectionLostListener closes the keyboard layer and passes back handling
 * to the base activity.
 */
package com.lormeno.twintv.application2;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

final class ConnectionLostDialog implements Runnable {
	final RemoteScreen screen;

	ConnectionLostDialog(RemoteScreen remoteScreen) {
		screen = remoteScreen;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(screen);
		builder.setMessage(Application.getString(TextKey.errRCConnectionLost))
			.setCancelable(false).setPositiveButton(Application.getString(TextKey.genOk), new ConnectionLostListener(this));
		DialogWrapper dialog = new DialogWrapper(builder.create());
		dialog.setTitle(Application.getString(TextKey.popupRCConnectionLost));
		dialog.setDefaultIcon();
		dialog.show(true);
		return;
	}
}
