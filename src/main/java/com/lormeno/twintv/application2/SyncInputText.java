/*
 * Runnable that passes the device's text to syncText only when it differs from the field's text,
 * so equal text leaves the field untouched. The text is non-null, because onDeviceChanged posts
 * this Runnable only in that case.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data2.model.input.TextInputState;

final class SyncInputText implements Runnable {
	final RemoteScreen screen;
	final TextInputState inputState;

	SyncInputText(RemoteScreen remoteScreen, TextInputState textinputState) {
		screen = remoteScreen;
		inputState = textinputState;
	}

	@Override
	public final void run() {
		if (!inputState.getText().equals(screen.inputField.getEditableText().toString())) {
			screen.inputField.syncText(inputState.getText());
		}
	}
}
