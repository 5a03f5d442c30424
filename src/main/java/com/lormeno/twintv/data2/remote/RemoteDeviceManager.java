package com.lormeno.twintv.data2.remote;

import java.util.List;

import com.lormeno.twintv.data2.model.RemoteDevice;

/**
 * A remote-control handler (setting RemoteInterface): finds devices on the network and sends them
 * commands. Commands return at once; answers reach the listeners.
 */
public interface RemoteDeviceManager {

	void start();

	void stop();

	/** Searches the network for devices. */
	void scan();

	/** The devices found so far (RemoteDevice). */
	List getRemoteDevices();

	void addListener(RemoteDeviceListener listener);

	void removeListener(RemoteDeviceListener listener);

	/** Reads the device's state. */
	void load(RemoteDevice device);

	void play(RemoteDevice device, String content);

	void sendKey(RemoteDevice device, RemoteKey key);

	void sendTextInput(RemoteDevice device, String value);
}
