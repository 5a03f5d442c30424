package com.drataza.lvmediaplayer;

/**
 * A subtitle track as the native player lists it (instances are made and filled by native code).
 * Type 1 is plain text.
 */
public class LVSubtitleTrack {

	private String name;
	private int subtitleType;

	public String getName() {
		return name;
	}

	public int getSubtitleType() {
		return subtitleType;
	}
}
