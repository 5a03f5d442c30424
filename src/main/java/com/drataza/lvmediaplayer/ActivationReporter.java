package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The activation of an SDK version on a device is reported once: the first call for a device id
 * and SDK version returns true (the caller then sends the fragmentation report) and remembers the
 * pair; later calls for the same pair return false.
 */
final class ActivationReporter {

	private final Context context;
	private final String uniqueId;
	private final String sdkVersion;

	ActivationReporter(Context context, String uniqueId, String sdkVersion) {
		this.context = context;
		this.uniqueId = uniqueId;
		this.sdkVersion = sdkVersion;
	}

	boolean sendActivationIfRequired() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String activation = uniqueId + ";" + sdkVersion;
		if (activation.equals(prefs.getString("LAST_ACTIVATION", null))) {
			return false;
		}
		prefs.edit().putString("LAST_ACTIVATION", activation).commit();
		return true;
	}
}
