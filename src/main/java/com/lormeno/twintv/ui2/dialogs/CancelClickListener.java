package com.lormeno.twintv.ui2.dialogs;

import android.view.View;

import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

/**
 * Cancel button listener: records the cancel action and dismisses the selector.
 * @see PopupBase
 */
final class CancelClickListener implements View.OnClickListener {

	final RemoteDeviceSelector selector;

	CancelClickListener(RemoteDeviceSelector selector) {

		this.selector = selector;
	}

	@Override
	public final void onClick(View v) {

		PopupBase.setPendingAction(new ActionEvent(EventCategory.ui, "Cancelbutton"));
		selector.dismiss();
	}
}
