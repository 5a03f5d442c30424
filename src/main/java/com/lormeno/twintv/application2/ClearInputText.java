/*
 * Runnable that empties a RemoteScreen's input field when the device reports no text.
 */
package com.lormeno.twintv.application2;

final class ClearInputText implements Runnable {
	final RemoteScreen screen;

	ClearInputText(RemoteScreen remoteScreen) {
		screen = remoteScreen;
	}

	@Override
	public final void run() {
		screen.inputField.setText("");
	}
}
