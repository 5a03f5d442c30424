/*
 * Runnable that removes the input field's transformation method, so the typed text shows unmasked.
 */
package com.lormeno.twintv.application2;

final class ClearPasswordMode implements Runnable {
	final RemoteScreen screen;

	ClearPasswordMode(RemoteScreen remoteScreen) {
		screen = remoteScreen;
	}

	@Override
	public final void run() {
		screen.inputField.setTransformationMethod(null);
	}
}
