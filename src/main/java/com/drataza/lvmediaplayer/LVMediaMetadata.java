/*
 * Plain holder: the package-private setters fill the four values and the public getters read them
 * back, and values never set stay 0 or null.
 */
package com.drataza.lvmediaplayer;

import android.graphics.Bitmap;

/**
 * Metadata of one media file, sent by LVMediaMetadataRetrieverService as the obj of a
 * METADATA_MSG_RETRIEVED message.
 */
public class LVMediaMetadata {

	private int mediaDuration;
	private Bitmap mediaThumbnail;
	private LVMediaInfos mediaInfos;
	private DRMInfos mediaDRMInfos;

	/**
	 * The setters are package-private, so application code gets a read-only view.
	 */
	void setMediaDuration(int duration) {
		mediaDuration = duration;
	}

	void setMediaThumbnail(Bitmap thumbnail) {
		mediaThumbnail = thumbnail;
	}

	void setMediaInfos(LVMediaInfos infos) {
		mediaInfos = infos;
	}

	void setMediaDRMInfos(DRMInfos infos) {
		mediaDRMInfos = infos;
	}

	public int getMediaDuration() {
		return mediaDuration;
	}

	public Bitmap getMediaThumbnail() {
		return mediaThumbnail;
	}

	public LVMediaInfos getMediaInfos() {
		return mediaInfos;
	}

	/**
	 * Null when setMediaDRMInfos was never called.
	 */
	public DRMInfos getMediaDRMInfos() {
		return mediaDRMInfos;
	}
}
