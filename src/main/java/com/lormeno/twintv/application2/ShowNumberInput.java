/*
 * Runnable that opens the keyboard layer, switches the field to numeric input and shows the
 * keyboard button; an already open layer is left as it is.
 */
package com.lormeno.twintv.application2;

import android.text.InputType;
import android.view.View;

final class ShowNumberInput implements Runnable {
	final RemoteScreen screen;

	ShowNumberInput(RemoteScreen remoteScreen) {
		screen = remoteScreen;
	}

	@Override
	public final void run() {
		screen.toggleKeyboard(true);
		screen.inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
		screen.keyboardButton.setVisibility(View.VISIBLE);
	}
}
