/*
 * Runs on the UI thread to set the button at a given child index of the selector's device list to
 * the device's name. The index is captured when the task is posted, not when it runs.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.widget.TextView;

import com.lormeno.twintv.data2.model.RemoteDevice;

final class DeviceLabelUpdater implements Runnable {

	final RemoteDeviceSelector selector;

	final int index;
	final RemoteDevice device;

	DeviceLabelUpdater(RemoteDeviceSelector selector, int index, RemoteDevice device) {

		this.selector = selector;
		this.index = index;
		this.device = device;
	}

	@Override
	public final void run() {

		((TextView) selector.deviceListLayout.getChildAt(index)).setText(device.getName());
	}
}
