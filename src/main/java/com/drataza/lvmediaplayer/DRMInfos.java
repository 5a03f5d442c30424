/*
 * Holds the DRM state of one media file in private fields, each set once from the matching
 * constructor argument.
 */
package com.drataza.lvmediaplayer;

/**
 * DRM properties of a media file. LVMediaMetadataRetriever passes a default instance to native
 * code, which fills it in.
 */
public class DRMInfos {

	/**
	 * The protection and rights flags are independent booleans; nothing in this class keeps them
	 * consistent, such as rightsUnlimited and rightsExpired both being true.
	 */
	private boolean protectedContent;
	private boolean rightsPresent;
	private boolean rightsUnlimited;
	private boolean rightsExpired;
	private int drmType;
	private long expirationTime;
	private int remainingPlayCount;
	private int originalPlayCount;
	private boolean outputProtected;
	private String contentId;
	private String rightsIssuer;
	private String licenseUrl;
	private String customData;
	private String drmVersion;

	/**
	 * Package-private, so only code in this package, or native code, can build an instance;
	 * arguments map one to one onto the fields of the same name.
	 */
	DRMInfos(boolean protectedContent, boolean rightsPresent, boolean rightsUnlimited, boolean rightsExpired,
			int drmType, long expirationTime, int remainingPlayCount, int originalPlayCount,
			boolean outputProtected, String contentId, String rightsIssuer, String licenseUrl,
			String customData, String drmVersion) {
		this.protectedContent = protectedContent;
		this.rightsPresent = rightsPresent;
		this.rightsUnlimited = rightsUnlimited;
		this.rightsExpired = rightsExpired;
		this.drmType = drmType;
		this.expirationTime = expirationTime;
		this.remainingPlayCount = remainingPlayCount;
		this.originalPlayCount = originalPlayCount;
		this.outputProtected = outputProtected;
		this.contentId = contentId;
		this.rightsIssuer = rightsIssuer;
		this.licenseUrl = licenseUrl;
		this.customData = customData;
		this.drmVersion = drmVersion;
	}
}
