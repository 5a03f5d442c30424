package com.lormeno.twintv.data2.remote;

import com.lormeno.twintv.data2.model.RemoteDevice;

/**
 * Told about the devices a RemoteDeviceManager finds, loses and hears from. Calls may come on any
 * thread.
 */
public interface RemoteDeviceListener {

	void onDeviceAdded(RemoteDevice device);

	void onDeviceRemoved(RemoteDevice device);

	/** The device reported a new state by itself. */
	void onDeviceChanged(RemoteDevice device);

	/** The device's state as read on request (RemoteDeviceManager.load). */
	void onDeviceLoaded(RemoteDevice device);
}
