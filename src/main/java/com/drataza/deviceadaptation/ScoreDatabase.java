package com.drataza.deviceadaptation;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitrate tables read by ScoreDatabaseLoader. Device and model keys are Build.DEVICE or
 * Build.MODEL; SDK-specific keys are "name;SDK_INT". Bitrates not given are -1.
 */
class ScoreDatabase {

	final Map<String, Integer> deviceSdkScores = new HashMap<String, Integer>();
	final Map<String, Integer> deviceScores = new HashMap<String, Integer>();
	final Map<String, Integer> modelScores = new HashMap<String, Integer>();
	final Map<Integer, Integer> scoreBitrates = new HashMap<Integer, Integer>();
	int defaultBitrate = -1;
	int fallbackBitrate = -1;

	Map<String, Integer> getDeviceSdkScores() {
		return deviceSdkScores;
	}

	Map<String, Integer> getDeviceScores() {
		return deviceScores;
	}

	Map<String, Integer> getModelScores() {
		return modelScores;
	}

	int getDefaultBitrate() {
		return defaultBitrate;
	}

	Map<Integer, Integer> getScoreBitrates() {
		return scoreBitrates;
	}

	int getFallbackBitrate() {
		return fallbackBitrate;
	}
}
