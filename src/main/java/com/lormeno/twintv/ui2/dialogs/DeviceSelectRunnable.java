/*
 * Posted when a device arrives while none is current and no selection is marked done, so the
 * selection and listener callback run on the main handler's thread.
 */
package com.lormeno.twintv.ui2.dialogs;

import com.lormeno.twintv.data2.model.RemoteDevice;

final class DeviceSelectRunnable implements Runnable {

	final RemoteDeviceSelector selector;

	final RemoteDevice device;

	DeviceSelectRunnable(RemoteDeviceSelector selector, RemoteDevice device) {

		this.selector = selector;
		this.device = device;
	}

	@Override
	public final void run() {

		selector.setCurrentDevice(device);
	}
}
