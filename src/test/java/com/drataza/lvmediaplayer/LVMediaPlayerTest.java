/*
 * Drives LVMediaPlayer under Robolectric, with ShadowLVMediaPlayer in place of the native calls,
 * and records each listener callback as a string in events. setUp sends HTTP through a proxy on a
 * loopback port that was closed again, then grants the phone-state permission, builds the player
 * and registers the listeners. Each test starts preparing, then pumps the main looper with
 * idleUntil until the callback it waits for shows up. It then checks playback states, positions,
 * the exact order of events and the session report's values. tearDown releases the player, stops
 * any server and clears both proxy properties, so one test's settings don't reach the next.
 */
package com.drataza.lvmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import backendstub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drataza", shadows = ShadowLVMediaPlayer.class)
public class LVMediaPlayerTest {

	// touched on the main looper only
	private final List<String> events = new ArrayList<>();
	private Application app;
	private LVMediaPlayer player;
	private BackendStub server;

	@Before
	public void setUp() throws Exception {
		// the codec database and report requests go to a closed port of this machine
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		app = RuntimeEnvironment.getApplication();
		// The permission is granted before the player is constructed, because setUp builds the
		// player on the next line.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		player = new LVMediaPlayer(app);
		player.setOnPreparedListener((LVMediaPlayer mp) -> events.add("prepared"));
		player.setOnSeekCompleteListener((LVMediaPlayer mp) -> events.add("seek complete"));
		player.setOnCompletionListener((LVMediaPlayer mp) -> events.add("completion"));
		// Returning false leaves the error unhandled; missingFileGivesUnhandledErrorThenCompletion
		// expects a completion callback to follow such an error.
		player.setOnErrorListener((LVMediaPlayer mp, int what, int extra) -> {
			events.add("error " + what + "/" + extra);
			return false;
		});
	}

	@After
	public void tearDown() {
		player.release();
		if (server != null) {
			server.stop();
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void prepareThenTransportGiveCallbacksAndStates() throws Exception {
		player.setCustomMode(Collections.singletonMap("APIModeForHLSLiveSeek", 1));
		// a channel's live stream from the back-end stand-in on loopback
		server = new BackendStub(new File(BackendStub.DATA_DIR), 0);
		player.setDataSource(server.getBaseUrl() + "/streams/101.m3u8");
		// The shadow reads the playlist on its own thread and posts prepared back, hence the wait
		// on the next line.
		player.prepareAsync();
		idleUntil(() -> events.contains("prepared"));
		assertEquals("OFFLINE", player.playbackSessionReport.getValue("network_type"));
		// all reflective surface lookups were found, the last one included
		assertNotNull(player.reconfigureLayoutsMethod);

		player.start();
		assertTrue(player.isPlaying());
		assertEquals(PlaybackState.PLAYING, player.currentState);
		player.seekTo(5000);
		idleUntil(() -> events.contains("seek complete"));
		// The exact 5000 depends on the shadow's position clock, SystemClock.uptimeMillis, not
		// moving between the seek and this read, even while playing.
		assertEquals(5000, player.getCurrentPosition());
		player.pause();
		assertFalse(player.isPlaying());
		assertEquals(PlaybackState.PAUSED, player.currentState);
		player.start();
		assertEquals(PlaybackState.PLAYING, player.currentState);
		player.stop();
		assertFalse(player.isPlaying());
		// Start, pause and stop post no callbacks, so only the prepare and the seek appear, in
		// that order.
		assertEquals(Arrays.asList("prepared", "seek complete"), events);
	}

	@Test
	public void missingFileGivesUnhandledErrorThenCompletion() {
		// The path has no scheme, so the shadow opens it as a local file; it does not exist, and
		// the shadow posts the network no-file error.
		player.setDataSource(new File(app.getFilesDir(), "missing.ts").getPath());
		player.prepareAsync();
		idleUntil(() -> events.contains("completion"));
		// The listener gets the codes 4000/4002, and completion follows because the listener
		// returned false; terminated_code carries the same pair written in hex.
		assertEquals(Arrays.asList("error 4000/4002", "completion"), events);
		assertEquals("0xfa0 & 0xfa2 Network no file",
				player.playbackSessionReport.getDeviceInfo().get("terminated_code"));
	}

	// the prepare steps run on worker threads that post back to the main looper
	private static void idleUntil(BooleanSupplier done) {
		// The deadline is 20 s of wall time. Each pass runs the posted runnables, then sleeps 10
		// ms so the worker thread can post.
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
