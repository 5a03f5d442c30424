package com.drataza.lvmediaplayer;

import android.net.Uri;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native player library, which only exists on devices. Used with
 * {@code @Config(instrumentedPackages = "com.drataza", shadows = ShadowLVMediaPlayer.class)}:
 * Robolectric then gives every other native method of com.drataza an empty body returning
 * 0/false/null, and loadLibrary does nothing. Nothing is decoded. Prepare reads the source (a
 * local file or http) on a thread of its own as an HLS playlist: prepared (1) with the sum of its
 * #EXTINF lengths as the duration (0, live, without #EXT-X-ENDLIST), or, when it can't be read,
 * error (100, MEDIA_INFO_NETWORK, MEDIA_INFO_NETWORK_NO_FILE for a missing one, else
 * MEDIA_INFO_NETWORK_DOWN) through postEventFromNative, as the library does. The position follows
 * the clock (SystemClock.uptimeMillis) while playing, up to the duration, and holds while paused;
 * seeking sets it and reports seek complete (4).
 */
@Implements(value = LVMediaPlayer.class, isInAndroidSdk = false)
public class ShadowLVMediaPlayer extends ShadowMediaPlayer {

	static final String SDK_VERSION = "standin-1.0.0";

	@RealObject
	private LVMediaPlayer player;

	private Object playerRef;
	private String dataSource;
	private boolean playing;
	private int duration;
	// the position when playback last started, sought or paused, and the clock then
	private int position;
	private long since;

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
		String source = dataSource;
		new Thread(() -> {
			try {
				duration = playlistDuration(source);
				postEvent(1, 0, 0);
			} catch (FileNotFoundException e) {
				postEvent(100, LVMediaPlayer.MEDIA_INFO_NETWORK, LVMediaPlayer.MEDIA_INFO_NETWORK_NO_FILE);
			} catch (IOException e) {
				postEvent(100, LVMediaPlayer.MEDIA_INFO_NETWORK, LVMediaPlayer.MEDIA_INFO_NETWORK_DOWN);
			}
		}).start();
	}

	/** Milliseconds of the playlist's segments; 0 for a live one (no end tag). */
	private static int playlistDuration(String source) throws IOException {
		Uri uri = Uri.parse(source);
		boolean local = uri.getScheme() == null || "file".equals(uri.getScheme());
		String playlist;
		try (InputStream in = local ? new FileInputStream(uri.getPath()) : new URL(source).openStream()) {
			playlist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		double seconds = 0;
		for (String line : playlist.split("\n")) {
			if (line.startsWith("#EXTINF:")) {
				seconds += Double.parseDouble(line.substring(8).split(",")[0]);
			}
		}
		return playlist.contains("#EXT-X-ENDLIST") ? (int) (seconds * 1000) : 0;
	}

	@Implementation
	@Override
	protected int getDuration() {
		return duration;
	}

	@Implementation
	protected void _start() {
		since = SystemClock.uptimeMillis();
		playing = true;
	}

	@Implementation
	protected void _startAt(double startTime) {
		position = (int) startTime;
		_start();
	}

	@Implementation
	@Override
	protected void _pause() {
		position = _getCurrentPosition();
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
		since = SystemClock.uptimeMillis();
		postEvent(4, 0, 0);
	}

	@Implementation
	protected int _getCurrentPosition() {
		int now = playing ? position + (int) (SystemClock.uptimeMillis() - since) : position;
		return duration > 0 ? Math.min(now, duration) : now;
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
		duration = 0;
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
