package com.lormeno.twintv.data2.model;

/**
 * What a remote-control device is doing; the names are the values of its state attribute.
 */
public enum PlaybackState {
	stopped,
	playing,
	paused
}
