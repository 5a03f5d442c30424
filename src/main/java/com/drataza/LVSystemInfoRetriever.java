/*
 * Collects a device profile into one LVSystemInfo: screen size, build identifiers, ABI and chip
 * platform from /system/build.prop, the first AVC decoder and its color format, core count, short
 * benchmarks and a device score. getSystemInfo builds this profile once, when it first gets a
 * non-null Context, and keeps it in a static field. Later calls reuse that object, refresh
 * codecTypeException and retry codec detection while no codec name is known. executeLongBenchmarks
 * adds a CPU benchmark score to that cached object, so it has an effect only after getSystemInfo
 * has cached one. Each native query receives the object returned by getSystemInfo.
 */
package com.drataza;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.drataza.deviceadaptation.LVDeviceAdaptation;
import com.drataza.lvmediaplayer.LVFragmentationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LVSystemInfoRetriever
{
    /**
     * Set by the first CPU benchmark run; executeLongBenchmarks skips the benchmark while this is
     * true unless force is set.
     */
    private static boolean longBenchmarksExecuted = false;
    /**
     * Assigned only when getSystemInfo has a non-null Context; a call without a Context gets a
     * fresh object that is never stored here.
     */
    private static LVSystemInfo cachedSystemInfo = null;
    private static native int _getCodecsType(Object obj);

    //Calculates the number of CPU cores
    private static int countCpuCores() {
        // Counts the entries of /sys/devices/system/cpu accepted by CpuCoreFilter. Any exception,
        // including the one from a null array when the directory can't be listed, gives 0, which
        // populateSystemInfo replaces with Runtime.availableProcessors().
        int devices = 0;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuCoreFilter());
            devices = files.length;
        } catch(Exception e) {
            Log.e("LVSystemInfoRetriever", "getNumberOfCores failed");
            e.printStackTrace();
            devices = 0;
        }
        return devices;
    }

    /**
     * Returns the text after the first line that matches "name=" in /system/build.prop, or null
     * when the file can't be read or no line matches. The name goes into the regex as given and
     * find() also matches inside a longer line; e.g. name ro.chipname and the line
     * "ro.chipname=abc" yield "abc".
     */
    private static String readBuildProperty(String name) {
        BufferedReader input = null;
        java.util.regex.Pattern p = Pattern.compile(name + "=(.*)");
        String value = null;

        try {
            input = new BufferedReader(new FileReader("/system/build.prop"));
            String line = null;
            while ((line = input.readLine()) != null) {
                Matcher regExMatcher = p.matcher(line.trim());
                if (regExMatcher.find()) {
                    value = regExMatcher.group(1);
                    new StringBuilder(128)
                        .append("getProperty Found ")
                        .append(name)
                        .append(" :")
                        .append(value);
                    break;
                }
            }
            input.close();
        } catch (IOException e) {
            Log.e("LVSystemInfoRetriever", "Exception when retrieving Property " + e.getMessage());
            value = null;
        }        

        return value;
    }

    /**
     * Fills resultParse in a fixed order: codec info, display size, build identifiers, ABI,
     * platform, CPU data and short benchmarks, then the device score. Each step logs its own
     * failure and leaves its fields as they were, so the later steps still run. The context may be
     * null; only codec detection uses it.
     */
    private static void populateSystemInfo(Context context, LVSystemInfo resultParse) {
        detectCodecInfo(context, resultParse);

        // Retrieve Windows metrics
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

            // Before API 17 the raw display size is read through reflection
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                wm.getDefaultDisplay().getRealMetrics(metrics);
                resultParse.screenWidth = metrics.widthPixels;
                resultParse.screenHeight = metrics.heightPixels;
            } else {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                resultParse.screenWidth = (Integer) mGetRawW.invoke(wm.getDefaultDisplay());
                resultParse.screenHeight = (Integer) mGetRawH.invoke(wm.getDefaultDisplay());        
            }

            // Keep the higher number in the first var (landscape mode)
            if (resultParse.screenHeight > resultParse.screenWidth) {
                int temp = resultParse.screenHeight;
                resultParse.screenHeight = resultParse.screenWidth;
                resultParse.screenWidth = temp;
            }
        } catch (Exception e) {
            Log.e("LVSystemInfoRetriever", "Exception when retrieving WindowManager info " + e.getMessage());
        }

        resultParse.androidVersion = android.os.Build.VERSION.SDK_INT;
        resultParse.deviceModel = android.os.Build.MODEL;
        resultParse.deviceManufacturer = android.os.Build.MANUFACTURER;
        resultParse.deviceProduct = android.os.Build.PRODUCT;
        resultParse.deviceBrand = android.os.Build.BRAND;
        resultParse.deviceName = android.os.Build.DEVICE;
        resultParse.deviceBoard = android.os.Build.BOARD;

        detectOsArch(resultParse);

        // Android system properties
        resultParse.devicePlatform = readBuildProperty("ro.mediatek.platform");
        if (resultParse.devicePlatform == null || resultParse.devicePlatform.length() <= 1) {
            resultParse.devicePlatform = readBuildProperty("ro.chipname");
        }
        if (resultParse.devicePlatform == null || resultParse.devicePlatform.length() <= 1) {
            resultParse.devicePlatform = readBuildProperty("ro.board.platform");
        }
        if (resultParse.devicePlatform == null) {
            resultParse.devicePlatform = new String("unknown");
        }

        // Test CPU, GPU speeds
        try {
            resultParse.cpuMaxFrequency = LVPlatformAnalyzer.getMaxCpuFrequency();
            resultParse.cpuCount = countCpuCores();
            // A count of 0 means the sysfs listing failed or matched nothing.
            if (resultParse.cpuCount == 0) {
                resultParse.cpuCount = Runtime.getRuntime().availableProcessors();
            }

            // Run the shorter benchmarks
            resultParse.gpuTextureUpScore = LVPlatformAnalyzer.doGPUBenchmark();
            resultParse.copyBenchmarkScore = LVPlatformAnalyzer.doCopyBenchmark();
            resultParse.libArch = LVPlatformAnalyzer.getLibraryArch();
        } catch (Exception e) {
            Log.e("LVSystemInfoRetriever", "Exception when retrieving PlatformAnalyzer info: " + e.getMessage());
        }

        // Calcul the device score
        resultParse.cpuScore = LVDeviceAdaptation.computeDeviceScore();
        new StringBuilder(512)
            .append("parseAllSystemInfo - restul = \n")
            .append(resultParse.toString());
    }

    /**
     * Sets osArch from ro.product.cpu.abi in /system/build.prop. When that key is missing or the
     * file is unreadable, it falls back on Build.CPU_ABI and CPU_ABI2.
     */
    private static void detectOsArch(LVSystemInfo resultParse) {
        // Read build.prop to get the ABI
        resultParse.osArch = null;
        java.util.regex.Pattern pABI = Pattern.compile("ro.product.cpu.abi=(.*)");
        try {
            BufferedReader input = new BufferedReader(new FileReader("/system/build.prop"));
            String line = input.readLine();
            while (line != null)
            {
                Matcher regExMatcher = pABI.matcher(line.trim());
                if (regExMatcher.find())
                {
                    resultParse.osArch = regExMatcher.group(1);
                    new StringBuilder(128)
                        .append("Found prop ro.product.cpu.abi: ")
                        .append(resultParse.osArch);
                    break;
                }
                line = input.readLine();
            }
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (resultParse.osArch == null) {
            // Fallback on android.os.Build.CPU_ABI
            boolean isABIx86 = !android.os.Build.CPU_ABI.contains("arm");
            boolean isABI2x86 = (!(android.os.Build.CPU_ABI2.equalsIgnoreCase("unknown")
                                  || android.os.Build.CPU_ABI2.contains("arm")));

            if (isABIx86 || isABI2x86) {
                resultParse.osArch = new String("x86");
            } else {
                resultParse.osArch = android.os.Build.CPU_ABI;
            }
        }
    }

    public static boolean areLongBenchmarksAlreadyExecuted() {
        return LVSystemInfoRetriever.longBenchmarksExecuted;
    }

    /**
     * Resets codecColorFormat to 0. From API 16, it scans MediaCodecList in index order for the
     * first decoder listing "video/avc", records that decoder's name and a color format, and
     * returns. If no such decoder is found, or the API level is older, and codecName is still
     * null, LVPlatformAnalyzer supplies both values, but only when a Context is given.
     */
    private static void detectCodecInfo(Context context, LVSystemInfo resultParse) {
        try {
            resultParse.codecColorFormat = 0;
            // Try to get the codec informations from the first AVC decoder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int codecCount = MediaCodecList.getCodecCount();
                for (int i = 0; i < codecCount; i++) {
                    MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                    if (codecInfo.isEncoder()) {
                        continue;
                    }
                    String codecName = null;
                    String[] codecTypes = codecInfo.getSupportedTypes();
                    for (int j = 0; j < codecTypes.length; j++) {
                        if (codecTypes[j].equalsIgnoreCase("video/avc")) {
                            codecName = codecInfo.getName();
                            try {
                                MediaCodecInfo.CodecCapabilities cap =
                                    codecInfo.getCapabilitiesForType("video/avc");
                                // Defaults to the first listed format. An empty array throws here
                                // and leaves codecColorFormat at 0, but the codec name is still
                                // stored below.
                                resultParse.codecColorFormat = cap.colorFormats[0];
                                // Take the first format that is neither 2135033992 nor, from KitKat on,
                                // 2141391875 or 2141391876; otherwise keep the last one
                                for (int f = 0; f < cap.colorFormats.length; f++) {
                                    // Trace: formats [2135033992, X] give X at index 1. A list
                                    // made only of excluded values ends with its last entry,
                                    // because each pass stores the current value before moving on.
                                    if (2135033992 != cap.colorFormats[f]
                                        && (2141391875 != cap.colorFormats[f]
                                            || Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT)
                                        && (2141391876 != cap.colorFormats[f]
                                            || Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT)) {
                                        resultParse.codecColorFormat = cap.colorFormats[f];
                                        break;
                                    }
                                    resultParse.codecColorFormat = cap.colorFormats[f];
                                }
                            }
                            catch (Exception e) {
                                Log.w("LVSystemInfoRetriever", "Impossible to get the color format: " + e.getMessage());
                            }

                            // Reached for the first AVC decoder whether or not its capabilities
                            // could be read, so later decoders are not examined.
                            resultParse.codecName = codecName;
                            return;
                        }
                    }
                }
            }

            // Fall back on LVPlatformAnalyzer
            if (resultParse.codecName == null) {

                // With a null Context the fallback is skipped and codecName stays null, so a later
                // getSystemInfo call on the cached object retries detection.
                if (context != null) {
                    resultParse.codecName = LVPlatformAnalyzer.getCodecName(context);
                    resultParse.codecColorFormat = LVPlatformAnalyzer.getCodecColorFormat(context);
                }
            }
        } catch (Exception e) {
            Log.e("LVSystemInfoRetriever", "Exception when retrieving Codec info: " + e.getMessage());
        }
    }

    /**
     * Returns false only when a run is due but the caller is on the main thread. Otherwise it
     * returns true, including when nothing is cached or when the benchmark already ran and force
     * is false. It shares the class lock with getSystemInfo, so the cached object is not built and
     * benchmarked at the same time.
     */
    public synchronized static boolean executeLongBenchmarks(boolean force) {
        boolean result = true;
        if (cachedSystemInfo != null && (force || !LVSystemInfoRetriever.longBenchmarksExecuted)) {
            // The CPU benchmark is not run on the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                result = false;
            } else {
                cachedSystemInfo.cpuBenchmarkScore = LVPlatformAnalyzer.doCPUBenchmark();
                LVSystemInfoRetriever.longBenchmarksExecuted = true;
            }
        }
        return result;
    }

    /**
     * Goes through getSystemInfo, so the first such query may run the whole detection and the
     * short benchmarks.
     */
    public static int getCodecsType(Context context) {
        return _getCodecsType(getSystemInfo(context));
    }

    private native static boolean _isAmlogicDecoderEnabled(Object info);
    public static boolean isAmlogicDecoderEnabled(Context context) {
        return _isAmlogicDecoderEnabled(getSystemInfo(context));
    }

    private native static boolean _isMediaCodecTunnelingEnabled(Object info);
    public static boolean isMediaCodecTunnelingEnabled(Context context) {
        return _isMediaCodecTunnelingEnabled(getSystemInfo(context));
    }

    /**
     * Builds and caches the profile on the first call that has a Context. Later calls return the
     * same object after refreshing codecTypeException and, if codecName is still null, retrying
     * codec detection. With no Context and no cache, each call builds a partial, uncached object
     * and runs the short benchmarks again.
     */
    public synchronized static LVSystemInfo getSystemInfo(Context context) {
        LVSystemInfo result = null;

        if (cachedSystemInfo != null) {
            if (context != null) {
                // The codec type exception is refreshed on every call
                cachedSystemInfo.codecTypeException = LVFragmentationManager.getCodecTypeException(context, false);
                if (cachedSystemInfo.codecName == null) {
                    detectCodecInfo(context, cachedSystemInfo);
                }
            }
            result = cachedSystemInfo;
        } else {
            if (context == null) {
                Log.w("LVSystemInfoRetriever", "getSystemInfo called with null Context => returned LVSystemInfo will not be complete !");
                result = new LVSystemInfo();
                populateSystemInfo(null, result);
            } else {
                cachedSystemInfo = new LVSystemInfo();
                populateSystemInfo(context, cachedSystemInfo);

                // The codec type exception is refreshed on every call
                cachedSystemInfo.codecTypeException = LVFragmentationManager.getCodecTypeException(context, false);
                result = cachedSystemInfo;
            }
        }

        return result;
    }
}
