package com.drataza.lvmediaplayer;

import android.util.Log;

// Reports a finished playback session, with its internal values, to the log
final class SessionReporter {

	static void reportSession(LVPlaybackSessionReport report, int statusCode, String uniqueId, String sdkVersion) {
		Log.i("SessionReporter", "session of " + uniqueId + ", SDK " + sdkVersion + ", service status "
				+ statusCode + ": " + report.toStringWithInternalValues());
	}
}
