/*
 * Gathers device facts: a model check against two lists, the CPU count and maximum frequency read
 * from sysfs files, and a codec name and color format that native code derives from a
 * HWBenchmark.txt file in the app's files directory. The two codec values are cached in static
 * fields after the first successful native lookup, so later calls need no Context. The static
 * block loads the native library when the class is first initialized, so every native method here,
 * including the benchmark entry points, is bound before use.
 */
package com.drataza;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

public class LVPlatformAnalyzer
{
		
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Models (exact match, case ignored) for which isAllowedDevice() returns false                                  //
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static final String[] supportedModels = {

		"2710E",		
		"X315",		
		"Z710E"
	};

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Model prefixes (case ignored) for which isAllowedDevice() returns false                                           //
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static final String[] blockedModelPrefixes = {
		"HTC Sensation"
	};
	
	/**
	 * Cache of the native codec lookup; null means not yet found, so getCodecName repeats the
	 * native call until it returns a non-null name.
	 */
	private static String codecName = null;
	/**
	 * Cache of the native color-format lookup; any negative value counts as not yet found and
	 * triggers another native call.
	 */
	private static int codecColorFormat = -1;

	/**
	 * Returns the cached name, filling it from native code on the first call that has a Context
	 * with a non-null files directory. With a null Context it returns whatever is cached, possibly
	 * null, and logs nothing.
	 */
	protected static String getCodecName(Context context) {
		if (codecName == null && context != null) {
			File tempDir = context.getFilesDir();
			if (tempDir != null)
				codecName = getCodecNameFromNative(tempDir.getAbsolutePath() + "/HWBenchmark.txt");
			// Also reached when the files directory is null, so a failed lookup logs once per call
			// until a lookup succeeds.
			if (codecName == null)
				Log.e("LVPlatformAnalyzer", "impossible to get codec name!");
		}

		return codecName;
	}

	/**
	 * Returns true only for models on neither list. Example: "x315" matches an exact entry and
	 * gives false; "HTC Sensation XE" lowercases to a string starting with "htc sensation" and
	 * gives false; any other model gives true.
	 */
	public static boolean isAllowedDevice() {
		boolean blocked = false;
		boolean supported = false;
		String model = Build.MODEL;

		for (String supportedModel : supportedModels) {
			if (model.equalsIgnoreCase(supportedModel)) {
				supported = true;
				break;
			}
		}

		// The prefix list is checked only when no exact match was found; a hit on either list
		// makes the result false.
		if (!supported) {
			for (String blockedModelPrefix : blockedModelPrefixes) {
				// Locale.US makes the lowercasing independent of the device language, so the
				// prefix test gives the same result on every locale.
				if (model.toLowerCase(Locale.US)
						.startsWith(blockedModelPrefix.toLowerCase(Locale.US))) {
					blocked = true;
					break;
				}
			}
		}

		return !blocked && !supported;
	}

	public static native boolean isNeonCpu();

	/**
	 * Reads the first line of the cpu0 maximum-frequency file and returns it as an int, in
	 * whatever unit the kernel writes. Returns -1 when the file is missing, empty or unreadable.
	 */
	public static int getMaxCpuFrequency() {
		String filepath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		File file = new File(filepath);
		BufferedReader reader = null;
		int ret = -1;

		try {
			reader = new BufferedReader(new FileReader(file));
			String str = reader.readLine();
			if (str != null)
				ret = Integer.parseInt(str.trim());
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Uses the same lazy, retrying cache as getCodecName and the same benchmark file path, but
	 * marks a missing value with a negative number instead of null.
	 */
	protected static int getCodecColorFormat(Context context) {
		if (codecColorFormat < 0 && context != null) {
			File tempDir = context.getFilesDir();
			if (tempDir != null)
				codecColorFormat = getCodecColorFormatFromNative(tempDir.getAbsolutePath() + "/HWBenchmark.txt");
			if (codecColorFormat < 0)
				Log.e("LVPlatformAnalyzer", "impossible to get codec color format!");
		}
		
		return codecColorFormat;
	}

	/**
	 * Counts the CPUs listed in the first line of "present": "0-3" yields 4 and "0"
	 * yields 1. A missing or empty file gives -1.
	 */
	public static int getCpuCount() {
		String filepath = "/sys/devices/system/cpu/present";
		File file = new File(filepath);
		BufferedReader reader = null;
		int ret = -1;

		try {
			reader = new BufferedReader(new FileReader(file));
			String str = reader.readLine();
			if (str != null) {
				// Counting starts at 0 once a line exists, so a blank first line yields 0 rather
				// than -1.
				ret = 0;
				StringTokenizer stringTokenizer = new StringTokenizer(str.trim(), ",");
				while (stringTokenizer.hasMoreTokens()) {
					// Each comma-separated token is either a single index or a low-high range. For
					// example, "0-3,6" gives 4 + 1 = 5.
					String[] range = stringTokenizer.nextToken().split("-");
					ret += range.length > 1
							? Integer.parseInt(range[1].trim()) - Integer.parseInt(range[0].trim()) + 1
							: 1;
				}
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * True when "present" lists more than one CPU core; an unreadable file counts as one core.
	 */
	public static boolean isMultithreadDecodingSupported() {
		return getCpuCount() > 1;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Native methods
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static native String getLibraryArch();

	private static native String getCodecNameFromNative(String path);
	private static native int getCodecColorFormatFromNative(String path);
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Benchmark methods
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static native int doCPUBenchmark();
	public static native int doGPUBenchmark();
	public static native int doCopyBenchmark();

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Section for native library loading
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	static {
		// A missing library makes this throw UnsatisfiedLinkError during class initialization.
		System.loadLibrary("drataza_platformanalyzer");
	}
}
