/*
 * Runnable that copies the prompt from a captured TextInputState into the prompt label;
 * onDeviceChanged posts it only when the prompt is non-null.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data2.model.input.TextInputState;

final class SetPromptText implements Runnable {
	final RemoteScreen screen;
	final TextInputState inputState;

	SetPromptText(RemoteScreen remoteScreen, TextInputState textinputState) {
		screen = remoteScreen;
		inputState = textinputState;
	}

	@Override
	public final void run() {
		screen.promptText.setText(inputState.getPrompt());
	}
}
