/*
 * Finishes the adult-filter toggle for ContentFilterPopup once the PIN dialog closes. A cancel or
 * back press leaves the filter unchanged. Otherwise the entered PIN is checked against the first
 * household handler's pin code. A match toggles parental control and refreshes the popup's list; a
 * mismatch shows a short toast.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.PinDialog;
import com.lormeno.twintv.ui.display.PinVerifier;

/**
 * On dismiss listener for PinDialog
 */
final class PinDismissListener implements DialogInterface.OnDismissListener {

	/**
	 * The popup whose filter and adapter are changed, also used as the toast context.
	 */
	private final ContentFilterPopup outer;
	final PinDialog popup;
	final PinVerifier pinVerifier;

	PinDismissListener(final ContentFilterPopup content, final PinDialog dialog, final PinVerifier pinverify) {
		super();
		outer = content;
		popup = dialog;
		pinVerifier = pinverify;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {

		if (popup.canceled || popup.canceledByBack) {
			return;
		} else { // verify the entered pin and toggle the parental control when it matches

			if (pinVerifier.verifyPin(popup.enteredPin, HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getPinCode())) {
				outer.filterData.toggleParentalControl();
				outer.adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(outer.context, Application.getString(TextKey.popupPincodeErrIncorrectPin), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
