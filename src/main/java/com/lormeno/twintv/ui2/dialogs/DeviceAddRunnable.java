/*
 * Posted to the main handler by RemoteDeviceSelector when a device is added, so the device's
 * button is created on that handler's thread.
 */
package com.lormeno.twintv.ui2.dialogs;

import com.lormeno.twintv.data2.model.RemoteDevice;

final class DeviceAddRunnable implements Runnable {

	final RemoteDeviceSelector selector;

	final RemoteDevice device;

	DeviceAddRunnable(RemoteDeviceSelector selector, RemoteDevice device) {

		this.selector = selector;
		this.device = device;
	}

	@Override
	public final void run() {

		selector.addDeviceView(device);
	}
}
