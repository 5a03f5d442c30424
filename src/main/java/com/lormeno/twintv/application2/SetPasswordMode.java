/*
 * Runnable that masks the input field with the shared PasswordTransformationMethod instance when
 * the device reports password input.
 */
package com.lormeno.twintv.application2;

import android.text.method.PasswordTransformationMethod;

final class SetPasswordMode implements Runnable {
	final RemoteScreen screen;

	SetPasswordMode(RemoteScreen remoteScreen) {
		screen = remoteScreen;
	}

	@Override
	public final void run() {
		screen.inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
}
