package com.lormeno.twintv.ui.display;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

/**
 * Styles a shown alert dialog from the active style sheet, like the popovers: the message as a
 * label and the buttons as popover buttons. Without the style sheet the platform look is kept.
 */
public final class DialogHelper {

	private DialogHelper() {
	}

	public static void styleDialog(AlertDialog dialog) {
		if (!IxletecStyler.ixletecEnabled) {
			return;
		}
		RelativeLayout navigationBar = new RelativeLayout(dialog.getContext());
		IxletecStyler.applyStyle(navigationBar, "navigation-bar", "popover", null, null);
		// applyStyle skips the views the dialog does not have.
		IxletecStyler.applyStyle(dialog.findViewById(android.R.id.message), "label", null, null, navigationBar);
		IxletecStyler.applyStyle(dialog.getButton(DialogInterface.BUTTON_POSITIVE), "button", null, null, navigationBar);
		IxletecStyler.applyStyle(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), "button", null, null, navigationBar);
		IxletecStyler.applyStyle(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), "button", null, null, navigationBar);
	}
}
