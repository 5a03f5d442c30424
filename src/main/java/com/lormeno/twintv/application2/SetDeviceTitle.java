/*
 * Runnable that shows the selected device's name in the tv button title, reading currentDevice
 * when it runs.
 */
package com.lormeno.twintv.application2;

final class SetDeviceTitle implements Runnable {
	final RemoteScreen screen;

	SetDeviceTitle(RemoteScreen remoteScreen) {
		screen = remoteScreen;
	}

	@Override
	public final void run() {
		screen.tvButtonTitle.setText(screen.currentDevice.getName());
	}
}
