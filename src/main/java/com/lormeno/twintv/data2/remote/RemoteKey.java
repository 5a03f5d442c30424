package com.lormeno.twintv.data2.remote;

/**
 * The keys a remote-control device accepts. The names are sent as they are, and the remote
 * screen finds a key by its button's tag in lower case.
 */
public enum RemoteKey {
	power,
	d0, d1, d2, d3, d4, d5, d6, d7, d8, d9,
	up, down, left, right, ok,
	back, exit, menu, option, info, delete,
	channelup, channeldown, volumeup, volumedown,
	playpause, stop, record, frwd, ffwd,
	epg, vod, mydvr, live, txt, radio, fav, search
}
