/*
 * Wraps a native media reader. The class initializer loads the native libraries and runs
 * native_init only if loading succeeded. Each instance is set up natively when constructed and
 * cleaned up in finalize. Callers open a path, run the duration, thumbnail, media-info and DRM
 * queries, then close. Result objects are created here with default values and passed to native
 * calls, and a false return from those calls yields null.
 */
package com.drataza.lvmediaplayer;

import android.graphics.Bitmap;
import android.util.Log;

import com.drataza.LVLibraryLoader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class LVMediaMetadataRetriever {
	private static final String TAG = "LVMediaMetadataRetriever";
	private int mNativeContext; // accessed by native methods
	private static boolean nativeReady = false;

	static {
        nativeReady = LVLibraryLoader.loadLibraries();
        if(true == nativeReady) {
            native_init();
        }
	}

	public LVMediaMetadataRetriever() {
		Log.d(TAG, TAG + " start");
		native_setup();
		Log.d(TAG, TAG + " end");
	}
	 private static final native void native_init();
	 private final native void native_setup();
	 private final native void native_cleanup();
	public void open(String path) {
		native_open(path);
	}
	public void close() {
		native_close();
	}
	@Override
	protected void finalize() throws Throwable{
		Log.d(TAG, "finalize start");
		native_cleanup();
		Log.d(TAG, "finalize end");
		super.finalize();
	}
	private native void native_open(String path);
	private native void native_close();
	private native int native_getDuration();
	native private void native_getVideoThumbnail(Buffer buffer,int width,int height);
	private native boolean native_getMediaInfos(Object mediaInfosObject);
	private native boolean native_getDRMInfos(Object drmInfosObject);
	public int getDuration() {
		int duration;
		duration = native_getDuration();
		return duration;
	}
	public Bitmap getVideoThumbnail(int width,int height) {
		// RGB_565 uses 2 bytes per pixel, so the direct buffer is width*height*2 bytes: a 160x120
		// thumbnail takes 38400 bytes, seen as 19200 shorts.
		ShortBuffer buffer = ByteBuffer.allocateDirect(width*height*2).asShortBuffer();
		buffer.position(0);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		native_getVideoThumbnail(buffer,width,height);
		// Rewinds before copying because copyPixelsFromBuffer reads from the buffer's current
		// position.
		buffer.position(0);
		bitmap.copyPixelsFromBuffer(buffer);
		return bitmap;
	}
	public LVMediaInfos getMediaInfos() {
		LVMediaInfos mediaInfos = new LVMediaInfos(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		boolean result = native_getMediaInfos(mediaInfos);
		// A false native result is reported as null rather than returning the all-zero object.
		if(true != result) return null;
		return mediaInfos;
	}
	public DRMInfos getDRMInfos() {
		DRMInfos drmInfos = new DRMInfos(false, false, true, false, 0, 0L, 0, 0, false, null, null, null, null, null);
		boolean result = native_getDRMInfos(drmInfos);
		if(true != result) return null;
		return drmInfos;
	}
}
