package com.drataza.lvmediaplayer;

// A metadata request sent by LVMediaMetadataRetrieverClient to LVMediaMetadataRetrieverService
final class ScanRequest {

	private final int requestId;
	private final String path;

	ScanRequest(int requestId, String path) {
		this.requestId = requestId;
		this.path = path;
	}

	int getRequestId() {
		return requestId;
	}

	String getPath() {
		return path;
	}
}
