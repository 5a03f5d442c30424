/*
 * Handles a tap on a device button: it makes that device current, which notifies the selector's
 * listener, and then dismisses the selector.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.view.View;

import com.lormeno.twintv.data2.model.RemoteDevice;

final class DeviceClickListener implements View.OnClickListener {

	final RemoteDeviceSelector selector;

	final RemoteDevice device;

	DeviceClickListener(RemoteDeviceSelector selector, RemoteDevice device) {

		this.selector = selector;
		this.device = device;
	}

	@Override
	public final void onClick(View v) {

		selector.setCurrentDevice(device);
		selector.dismiss();
	}
}
