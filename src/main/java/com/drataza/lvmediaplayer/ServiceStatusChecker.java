package com.drataza.lvmediaplayer;

import android.content.Context;

/**
 * Service status of the player: "off" once the SDK expiration time (LVMediaPlayer
 * .getSDKExpirationTime, seconds since the epoch; 0 or less when none is set) has passed, "on"
 * before. It is computed at construction and again by updateStatus().
 */
final class ServiceStatusChecker {

	private final Context context;
	private String status;

	ServiceStatusChecker(Context context) {
		this.context = context;
		updateStatus();
	}

	String getServiceStatus() {
		return status;
	}

	/**
	 * 0 while the service is on, 1 once it is off.
	 */
	int getStatusCode() {
		return "off".equals(status) ? 1 : 0;
	}

	void updateStatus() {
		int expirationTime = LVMediaPlayer.getSDKExpirationTime(context);
		boolean expired = expirationTime > 0 && System.currentTimeMillis() / 1000 >= expirationTime;
		status = expired ? "off" : "on";
	}
}
