package com.drataza;

import android.util.Log;

/**
 * Loads the player's native libraries once per process. The player library is required; the
 * Amlogic library is optional and its presence is what isAmlogicSupported() reports.
 */
public class LVLibraryLoader {

	private static final String PLAYER_LIBRARY = "drataza_lvmediaplayer";
	private static final String AMLOGIC_LIBRARY = "drataza_amlogic";
	// Loaded by the native player itself, by file name, so it is not loaded here.
	private static final String HW_CODECS_LIBRARY = "drataza_hwcodecs";

	private static boolean attempted = false;
	private static boolean playerLoaded = false;
	private static boolean amlogicLoaded = false;

	/**
	 * Only the first call tries to load; later calls return that first result.
	 */
	public static synchronized boolean loadLibraries() {
		if (!attempted) {
			attempted = true;
			try {
				System.loadLibrary(PLAYER_LIBRARY);
				playerLoaded = true;
			} catch (UnsatisfiedLinkError e) {
				Log.e("LVLibraryLoader", "cannot load " + PLAYER_LIBRARY + ": " + e.getMessage());
			}
			if (playerLoaded) {
				try {
					System.loadLibrary(AMLOGIC_LIBRARY);
					amlogicLoaded = true;
				} catch (UnsatisfiedLinkError e) {
					Log.w("LVLibraryLoader", "no Amlogic support: " + e.getMessage());
				}
			}
		}
		return playerLoaded;
	}

	/**
	 * Base name of the hardware codecs library, as System.loadLibrary takes it.
	 */
	public static String getLibraryName() {
		return HW_CODECS_LIBRARY;
	}

	public static boolean isAmlogicSupported() {
		return loadLibraries() && amlogicLoaded;
	}
}
