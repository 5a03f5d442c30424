package com.drataza.lvmediaplayer;

import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * Stand-in for the native player library, which only exists on devices. Used with
 * {@code @Config(instrumentedPackages = "com.drataza", shadows = ShadowLVMediaPlayer.class)}:
 * Robolectric then gives every other native method of com.drataza an empty body returning
 * 0/false/null, and loadLibrary does nothing. Nothing is decoded. Prepare checks that a local
 * source exists and reports prepared (1) or error (100, MEDIA_INFO_NETWORK,
 * MEDIA_INFO_NETWORK_NO_FILE) through postEventFromNative, as the library does; seeking reports
 * seek complete (4); start/pause/stop keep a playing flag.
 */
@Implements(value = LVMediaPlayer.class, isInAndroidSdk = false)
public class ShadowLVMediaPlayer extends ShadowMediaPlayer {

	static final String SDK_VERSION = "standin-1.0.0";

	@RealObject
	private LVMediaPlayer player;

	private Object playerRef;
	private String dataSource;
	private boolean playing;
	private int position;

	@Implementation
	protected static void _getSDKInfo(String licencePath) {
		LVMediaPlayer.mSDKVersionStatic = SDK_VERSION;
	}

	@Implementation
	protected void native_setup(Object weakThis, String dataDir) {
		playerRef = weakThis;
		player.mNativeContext = 1;
	}

	@Implementation
	protected void _setDataSource(String path) {
		dataSource = path;
	}

	@Implementation
	protected void _prepareAsync() {
		if (dataSource == null) {
			throw new IllegalStateException();
		}
		Uri uri = Uri.parse(dataSource);
		boolean local = uri.getScheme() == null || "file".equals(uri.getScheme());
		if (local && !new File(uri.getPath()).exists()) {
			postEvent(100, LVMediaPlayer.MEDIA_INFO_NETWORK, LVMediaPlayer.MEDIA_INFO_NETWORK_NO_FILE);
		} else {
			postEvent(1, 0, 0);
		}
	}

	@Implementation
	protected void _start() {
		playing = true;
	}

	@Implementation
	protected void _startAt(double startTime) {
		playing = true;
	}

	@Implementation
	@Override
	protected void _pause() {
		playing = false;
	}

	@Implementation
	@Override
	protected void _stop() {
		playing = false;
		position = 0;
	}

	@Implementation
	protected void _seekTo(int msec) {
		position = msec;
		postEvent(4, 0, 0);
	}

	@Implementation
	protected int _getCurrentPosition() {
		return position;
	}

	@Implementation
	@Override
	protected boolean isPlaying() {
		return playing;
	}

	@Implementation
	@Override
	protected void _reset() {
		playing = false;
		position = 0;
		dataSource = null;
	}

	@Implementation
	@Override
	protected void _release() {
		playing = false;
		player.mNativeContext = 0;
	}

	private void postEvent(int what, int arg1, int arg2) {
		ReflectionHelpers.callStaticMethod(LVMediaPlayer.class, "postEventFromNative",
				ClassParameter.from(Object.class, playerRef), ClassParameter.from(int.class, what),
				ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
				ClassParameter.from(Object.class, null));
	}
}
