/*
 * Removes a device on the main thread. It deletes the first button whose tag equals the device and
 * drops the device from the shared list only when such a button was found. If that device was
 * current, the first remaining device becomes current, and selection is marked done so later
 * arrivals are not auto-selected.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.view.View;

import com.lormeno.twintv.data2.model.RemoteDevice;

final class DeviceRemoveRunnable implements Runnable {

	final RemoteDeviceSelector selector;
	final RemoteDevice device;

	DeviceRemoveRunnable(RemoteDeviceSelector selector, RemoteDevice device) {

		this.selector = selector;
		this.device = device;
	}

	@Override
	public final void run() {

		View child;
		for (int i = 0; i < selector.deviceListLayout.getChildCount(); i++) {
			child = (View) selector.deviceListLayout.getChildAt(i);

			if (child != null && device.equals(child.getTag())) {
				selector.deviceListLayout.removeView(child);
				selector.remoteDevices.remove(device);
				break;
			}
		}

		if (device.equals(selector.currentDevice)) {
			if (selector.remoteDevices.size() > 0) {
				selector.setCurrentDevice((RemoteDevice) selector.remoteDevices.get(0));
			}
			selector.deviceSelectionDone = true;
		}
	}
}
