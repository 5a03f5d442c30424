/*
 * The popup shows a PIN field with OK and cancel buttons and reports its outcome only through
 * three public fields, which the caller reads after dismiss. At most one of them is set per close,
 * and a touch outside cannot close the popup. Nothing in this class clears the fields, so they
 * keep their values if one instance is shown twice.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui2.dialogs.PopupBase;

/**
 * Asks for a PIN. The caller checks the result in its dismiss listener: after OK, enteredPin
 * holds the entry; Cancel sets canceled and the back key sets canceledByBack.
 */
public final class PinDialog extends PopupBase implements View.OnClickListener {
	/**
	 * Set by the cancel button only; the back key sets canceledByBack instead.
	 */
	public boolean canceled;
	public boolean canceledByBack;
	/**
	 * Null unless OK was pressed. It holds the text exactly as typed, possibly empty, and is not
	 * checked here.
	 */
	public String enteredPin;

	private final EditText pinView;
	private final TextView okView;

	public PinDialog(Context context) {
		super(context);
		setScreenName("PincodePopup");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.d_pincode_popup);

		((TextView) findViewById(R.id.d_popover_title)).setText(Application.getString(TextKey.popupPincodeTitle));
		pinView = (EditText) findViewById(R.id.d_pincode_edit);
		okView = (TextView) findViewById(R.id.d_pincode_ok);
		okView.setText(Application.getString(TextKey.genOk));
		okView.setOnClickListener(this);
		// This id comes from the popup layout. onClick treats every click that is not on OK as a
		// cancel.
		TextView cancel = (TextView) findViewById(R.id.d_action_menu_cancel);
		cancel.setText(Application.getString(TextKey.genCancel));
		cancel.setOnClickListener(this);
		// Touching outside would close the popup with neither a PIN nor a cancel flag.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected final void onStart() {
		loadCss("css/default.css");
		super.onStart();
		// The OK view also gets the button style, after the popover style.
		applyPopoverStyle();
		applyButtonStyle(okView);
	}

	@Override
	public final void onClick(View v) {
		// Only the OK view and the cancel view have this listener, so the else branch means
		// cancel.
		if (v.getId() == R.id.d_pincode_ok) {
			enteredPin = pinView.getText().toString();
			PopupBase.setPendingAction(new ActionEvent(EventCategory.ui, "OkButton"));
		} else {
			canceled = true;
			PopupBase.setPendingAction(new ActionEvent(EventCategory.ui, "Cancelbutton"));
		}
		// Both buttons close the popup once the outcome is stored, so the dismiss listener sees
		// it.
		dismiss();
	}

	@Override
	public final void onBackPressed() {
		// The flag is set before the base call, which cancels and so dismisses the popup.
		canceledByBack = true;
		super.onBackPressed();
	}
}
