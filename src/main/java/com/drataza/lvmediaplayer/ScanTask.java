/*
 * Mutable record of one queued request, filled by the service's handler with path, request id,
 * reply Messenger and thumbnail size; each field is zero or null until set.
 */
package com.drataza.lvmediaplayer;

import android.os.Messenger;

final class ScanTask {
	final LVMediaMetadataRetrieverService service;
	public int requestId;
	public String path;
	public Messenger replyTo;
	public int width;
	public int height;
	public ScanTask(LVMediaMetadataRetrieverService service) {
		super();
		this.service = service;
		this.requestId =  0;
		this.path =  null;
		this.replyTo = null;
		this.width = 0;
		this.height = 0;
	}
}
