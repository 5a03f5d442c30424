/*
 * Stores the size, duration, bitrate, audio and video properties of one media item as plain ints.
 * Getters turn the four type codes into enum constants by position and fall back to each enum's
 * first constant when a code is out of range. The retriever builds an all-zero instance and hands
 * it to a native call.
 */
package com.drataza.lvmediaplayer;

public class LVMediaInfos {
	private int mSize;
	private int mDuration;
	private int mBitrate;
	private int mAudioFrequency;
	private int mAudioChannels;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * These four fields hold ordinals, not enum values, so the order of constants in MediaType,
	 * PlaybackType and StreamType is the mapping: inserting or reordering a constant changes what
	 * every stored code means.
	 */
	private int mMediaType;
	private int mPlaybackType;
	private int mAudioType;
	private int mVideoType;
	public enum MediaType {
		MediaTypeUnknown,
		MediaType3GP,
		MediaTypeAVI,
		MediaTypeAMR,
		MediaTypeMP3,
		MediaType3GP_HTTP,
		MediaType3GP_EXTERNAL_STACK_HTTP,
		MediaTypeWAV,
		MediaTypeAAC,
		MediaTypeAAC_ADIF,
		MediaTypeAAC_ADTS,
		MediaTypeASF,
		MediaTypeAC3,
		MediaTypeOGG,
		MediaTypeMKV,
		MediaTypeMP3_HTTP,
		MediaTypeOGG_HTTP,
		MediaTypeAVI_HTTP,
		MediaTypeAppleHttpStr,
	};
	public enum PlaybackType {
		PlaybackTypeUnknown,
		PlaybackTypeLocal,
		PlaybackTypeProgressiveDownload,
		PlaybackTypeVOD,
		PlaybackTypeLive,
	};
	public enum StreamType {
		StreamTypeUndefined,
		StreamTypeNoAudio,
		StreamTypeAudio,
		StreamTypeAudioAAC,
		StreamTypeAudioAACplus,
		StreamTypeAudioeAACplus,
		StreamTypeAudioAMRNB,
		StreamTypeAudioAMRWB,
		StreamTypeAudioMP3,
		StreamTypeAudioWAV,
		StreamTypeAudioWMA,
		StreamTypeNoVideo,
		StreamTypeVideo,
		StreamTypeVideoMPEG4,
		StreamTypeVideoH263,
		StreamTypeVideoMJPEG,
		StreamTypeVideoAVC,
		StreamTypeVideoWMV,
		StreamTypeAudioOGG,
		StreamTypeAudioAC3,
		StreamTypeAudioEC3,
		StreamTypeAudioDTS,
	};
	LVMediaInfos(int mSize, int mDuration, int mBitrate, int mAudioFrequency,
			int mAudioChannels, int mVideoWidth, int mVideoHeight,
			int mMediaType, int mPlaybackType, int mAudioType, int mVideoType) {
		super();
		this.mSize = mSize;
		this.mDuration = mDuration;
		this.mBitrate = mBitrate;
		this.mAudioFrequency = mAudioFrequency;
		this.mAudioChannels = mAudioChannels;
		this.mVideoWidth = mVideoWidth;
		this.mVideoHeight = mVideoHeight;
		this.mMediaType = mMediaType;
		this.mPlaybackType = mPlaybackType;
		this.mAudioType = mAudioType;
		this.mVideoType = mVideoType;
	}
	public int getSize() {
		return mSize;
	}
	public int getDuration() {
		return mDuration;
	}
	public int getBitrate() {
		return mBitrate;
	}
	public int getAudioFrequency() {
		return mAudioFrequency;
	}
	public int getAudioChannels() {
		return mAudioChannels;
	}
	public int getVideoWidth() {
		return mVideoWidth;
	}
	public int getVideoHeight() {
		return mVideoHeight;
	}
	/**
	 * Indexes values() with the stored code. An out-of-range code throws
	 * ArrayIndexOutOfBoundsException, which is swallowed so MediaTypeUnknown is returned: with 19
	 * constants, code 4 gives MediaTypeMP3 while 19 or -1 gives MediaTypeUnknown.
	 */
	public MediaType getMediaType() {
		MediaType mediaType = MediaType.MediaTypeUnknown;
		try
		{
			mediaType = MediaType.values()[mMediaType];
		}
		catch(Exception e) {}
		return mediaType;
	}
	public PlaybackType getPlaybackType() {
		PlaybackType playbackType = PlaybackType.PlaybackTypeUnknown;
		try
		{
			playbackType = PlaybackType.values()[mPlaybackType];
		}
		catch(Exception e) {}
		return playbackType;
	}
	/**
	 * Audio and video codes share the 22-constant StreamType enum, so code 8 yields
	 * StreamTypeAudioMP3 and code 16 yields StreamTypeVideoAVC whichever getter reads it. Codes
	 * outside 0 to 21 give StreamTypeUndefined.
	 */
	public StreamType getAudioType() {
		StreamType streamType = StreamType.StreamTypeUndefined;
		try
		{
			streamType = StreamType.values()[mAudioType];
		}
		catch(Exception e) {}
		return streamType;
	}
	public StreamType getVideoType() {
		StreamType streamType = StreamType.StreamTypeUndefined;
		try
		{
			streamType = StreamType.values()[mVideoType];
		}
		catch(Exception e) {}
		return streamType;
	}
}
