/*
 * Process-wide static helpers shared by the app's screens, keyed to one stored activity that
 * initialize sets. The network, airplane-mode, version, restart and launch helpers read that
 * activity, and launchApplication posts to the handler initialize creates, so initialize has to
 * run before them. Content reachability combines stored preferences with ping or HTTP HEAD probes.
 * Dialogs go into a normal and a priority list that showDialog fills and dismissDialog empties. An
 * idle timestamp, a suspended flag and image-loader option builders hold the rest of the shared
 * state.
 */
package com.lormeno.twintv.data.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.AppPlatform;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.entities.PlatformInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppHelper {
    /**
     * The activity given to initialize. The network, settings, version, restart and launch helpers
     * read it, as does the image overlay processor, so it must be set before any of them run.
     */
    static FragmentActivity activity;
    /**
     * Bound to the thread that last called initialize; launchApplication posts its geo-rights
     * dialog through it.
     */
    static Handler mainHandler = null;
    static ExecutorService executor;
    /**
     * Time in milliseconds of the last recorded user activity. -1 means none has been recorded,
     * and then the idle timeout can never expire.
     */
    static long lastActivityTime = -1;
    /**
     * Shared processor that masks event images with the overlay drawable.
     */
    public static final BitmapProcessor overlayProcessor = new EventImageOverlayProcessor();
    private static Dialog currentDialog = null;
    /**
     * Dialogs accepted by showDialog without priority. dismissDialog removes from both this list
     * and priorityDialogs.
     */
    private static List dialogs = new ArrayList();
    private static List priorityDialogs = new ArrayList();

    /**
     * Shared displayer that buildImageOptions attaches only to option sets that use the memory
     * cache.
     */
    private static final BitmapDisplayer memoryCache = new SimpleBitmapDisplayer();
    /**
     * Set by suspend and cleared by resume; nothing else here touches it.
     */
    private static boolean suspended;
    private static Context appContext;

    /**
     * Pending callbacks and messages on the previous handler are removed before it is replaced, so
     * they never run. The new handler binds to the calling thread's looper, and each call builds a
     * fresh 12-thread executor.
     */
    public static void initialize(final FragmentActivity activity) {
        AppHelper.activity = activity;
        if (AppHelper.mainHandler != null)
            AppHelper.mainHandler.removeCallbacksAndMessages(null);
        AppHelper.mainHandler = new Handler();
        executor = Executors.newFixedThreadPool(12);
    }

    public static FragmentActivity getActivity() {
        return AppHelper.activity;
    }

    public static Handler getMainHandler() {
        return AppHelper.mainHandler;
    }

    public static void setAppContext(final Context applicationContext) {
        appContext = applicationContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Only the top running task is examined, though up to three are requested. The activity counts
     * as last when there are no tasks or when that task holds exactly one activity.
     */
    public static boolean isLastActivity(final Activity activity) {
        boolean isLast = false;
        final List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) activity.getSystemService("activity")).getRunningTasks(3);
        if (runningTasks.isEmpty()) {
            isLast = true;
        } else {
            final ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
            if (runningTaskInfo.numActivities == 1) {
                new StringBuilder("isLastActivity: closing last one: isTaskRoot ").append(activity.isTaskRoot());
                isLast = true;
            } else {
                new StringBuilder("isLastActivity: ").append(runningTaskInfo.numActivities).append("/").append(activity.isTaskRoot());
            }
        }
        return isLast;
    }

    /**
     * True only when a top task exists and its top activity belongs to another package; an empty
     * task list reads as foreground.
     */
    public static boolean isAppInBackground(final Context context) {
        final List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
        return !runningTasks.isEmpty() && !runningTasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }


    /**
     * This check and isMobileConnected both return false when no network is active, so they only
     * ever report on the current active connection.
     */
    public static boolean isWifiConnected() {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager) AppHelper.activity.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == 1;
    }

    public static boolean isMobileConnected() {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)AppHelper.activity.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == 9;
    }

    public static boolean isAirplaneModeOn() {
        boolean airplaneMode = false;
        // Up to API 17 the flag is read from Settings.System, later from Settings.Global. A
        // missing setting defaults to 0, which reads as off.
        if (Build.VERSION.SDK_INT <= 17) {
            if (Settings.System.getInt(AppHelper.activity.getContentResolver(), "airplane_mode_on", 0) != 0) {
                airplaneMode = true;
            }
        } else if (Settings.Global.getInt(AppHelper.activity.getContentResolver(), "airplane_mode_on", 0) != 0) {
            airplaneMode = true;
        }
        return airplaneMode;
    }

    /**
     * Any mode other than the two ContentCheckMode constants skips every check and reports true.
     */
    public static boolean canAccessContent(final int mode) {
        boolean accessible = true;
        if (mode == ContentCheckMode.BROWSING_ONLY) {
            // An unset browsing resource counts as reachable, because isResourceReachable returns
            // true for null.
            accessible = isResourceReachable(Preferences.getString("fbgb.contentBrowsingResource", null));
        } else if (mode == ContentCheckMode.BROWSING_AND_PLAYBACK) {
            final String browsingResource = Preferences.getString("fbgb.contentBrowsingResource", null);
            final String playbackResource = Preferences.getString("fbgb.contentPlaybackResource", null);
            final String mobileAllowed = Preferences.getString("fbgb.contentPlaybackMobileAllowed", "true");
            // All three must hold: mobile playback is allowed or a Wi-Fi or mobile connection is
            // active, and each configured resource answers. Example: with the mobile preference
            // "false", no active network and no resources set, the first condition fails and
            // access is denied.
            if ((mobileAllowed.equals("true") || isWifiConnected() || isMobileConnected()) && (browsingResource == null || isResourceReachable(browsingResource)) && (playbackResource == null || isResourceReachable(playbackResource))) {
                accessible = true;
            } else {
                accessible = false;
            }
        }
        return accessible;
    }

    // Resources starting with "ping" are checked with a single ping of the host, all others with an HTTP HEAD request.
    private static boolean isResourceReachable(final String s) {
        // The result stays false unless the resource is null, a ping yields a parsed timing, or a
        // HEAD request gets a 2xx or 3xx response. Any caught exception leaves it false.
        boolean reachable = false;
        if (s == null) {
            reachable = true;
        } else if (s.startsWith("ping")) {
            try {
                // The host is everything after the first seven characters of the resource string.
                final String host = s.substring(7);
                String pingTime = null;
                final StringBuffer sb = new StringBuffer();
                // Sends one echo request through the system ping binary; waitFor blocks the caller
                // until the process exits.
                final Process exec = Runtime.getRuntime().exec("ping -c 1 " + host);
                exec.waitFor();
                // Output is read only after a zero exit status. Any other exit leaves pingTime
                // null and the resource unreachable.
                if (exec.exitValue() == 0) {
                    final InputStreamReader inputStreamReader = new InputStreamReader(exec.getInputStream());
                    final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    bufferedReader.close();
                    final String output = sb.toString();
                    if (output.contains("0% packet loss")) {
                        final int statsStart = output.indexOf("/mdev = ");
                        // Takes the third slash-separated field after "/mdev = ", up to " ms".
                        // Example: "/mdev = 1.0/2.0/3.0/0.5 ms" splits into 1.0, 2.0, 3.0, 0.5 and
                        // yields "3.0".
                        pingTime = output.substring(statsStart + 8, output.indexOf(" ms\n", statsStart)).split("/")[2];
                    } else if (!output.contains("100% packet loss") && !output.contains("% packet loss")) {
                        output.contains("unknown host");
                    }
                }
                exec.destroy();
                // Reachability depends only on whether a timing was parsed, not on its value.
                if (pingTime != null) {
                    reachable = true;
                }
            } catch (IOException ex) {}
            catch (InterruptedException ex2) {}
        } else {
            // This is a JVM-wide property, so connection reuse is also turned off for every later
            // HttpURLConnection in the process.
            System.setProperty("http.keepAlive", "false");
            HttpURLConnection httpURLConnection = null;
            try {
                final URL url = new URL(s);
                httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("HEAD");
                final int responseCode = httpURLConnection.getResponseCode();
                // Example: 200 or 302 counts as reachable, while 404 or 500 does not.
                final boolean success = responseCode >= 200 && responseCode < 400;
                httpURLConnection.getInputStream().close();
                return success;
            } catch (MalformedURLException ex3) {
                ex3.printStackTrace();
            } catch (IOException ex4) {
                ex4.printStackTrace();
            } finally {
                // Runs on every exit path, including the early return of the success flag.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
        return reachable;
    }

    /**
     * Returns all of /proc/cpuinfo, read in 1024-byte chunks. On an IOException it returns
     * whatever was read before the failure, possibly an empty string.
     */
    public static String readCpuInfo() {
        StringBuilder builder = new StringBuilder();
        try {
            FileInputStream stream = new FileInputStream("/proc/cpuinfo");
            byte[] buffer = new byte[1024];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                builder = builder.append(new String(buffer, 0, count));
            }
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Only stores the reference; nothing here shows or dismisses the dialog.
     */
    public static void setCurrentDialog(Dialog dialog) {
        AppHelper.currentDialog = dialog;
    }

    public static Dialog getCurrentDialog() {
        return AppHelper.currentDialog;
    }

    /**
     * Does nothing if the activity is finishing. Because the dialog is not cancelable, back
     * presses and outside taps cannot close it, and the exit button goes to
     * NetworkErrorExitListener. A neutral button is added only when the
     * SystemMessage.UiControl.title preference is set, and showDialog is told whether it was
     * added.
     */
    public static void showNetworkError(Activity activity) {
        if ( activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(Application.getString(TextKey.errNetworkProblems));
        builder.setCancelable(false);
        builder.setPositiveButton(Application.getString(TextKey.genExit), new NetworkErrorExitListener(activity));
        if(Preferences.getString("SystemMessage.UiControl.title", null) != null) {
            builder.setNeutralButton(Preferences.getString("SystemMessage.UiControl.title", ""), null);
        }

        DialogWrapper dialog = new DialogWrapper(builder.create());
        dialog.setTitle(Application.getString(TextKey.genError));
        dialog.setDefaultIcon();
        dialog.showDialog(true, Preferences.getString("SystemMessage.UiControl.title", null) != null);
    }

    /**
     * Falls back to "--" when the package manager cannot find this package.
     */
    public static String getAppVersionName() {
        String versionName = "--";
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        return versionName;
    }


    public static void updateLastActivityTime()
    {
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Expires once more than 30 * 60 * 1000 = 1,800,000 ms (30 minutes) have passed since
     * updateLastActivityTime. The -1 default never expires.
     */
    public static boolean isIdleTimeoutExpired()
    {
        long now = System.currentTimeMillis();
        return lastActivityTime > 0 && now > lastActivityTime + 30 * 60 * 1000;
    }

    public static boolean isViewHandlerNotCreated()
    {
        return IViewHandler.isCreated() == false;
    }


    /**
     * Sends both broadcasts before starting Splash and finishing the current activity.
     */
    public static void restartApp(){
        Intent intent = new Intent(activity, Splash.class);
        // Cleared so the restarted Splash does not find the timeout expired and restart again.
        lastActivityTime = -1;

        TwinTVBaseActivity.sendOpenBroadcast(activity);
        AbstractSettingsActivity.sendDestroyedBroadcast(activity);

        activity.startActivity(intent);
        activity.finish();
    }

    public static void launchApplication(ContentItem3 application) {
        Intent intent = null;
        // Only the first registered licensing handler decides. Any result other than ok posts the
        // geo-rights dialog to the main handler instead of launching.
        if (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(application) != EntitlementResult.ok)
        {
            mainHandler.post(new GeoRightsDialogRunnable(application));
        }
        else
        {
            String startPath = null;

            // Every Android entry overwrites startPath, so the last one in the list wins; entries
            // for other platforms leave it unchanged.
            for (PlatformInfo platformInfo : (List<PlatformInfo>) application.getSubItems())
            {
                startPath = platformInfo.getPlatform() == AppPlatform.Android ? platformInfo.getName() : startPath;
            }

            if (startPath == null)
            {
                // Without any Android entry, the first sub-item's name is used whatever its
                // platform.
                startPath = ((PlatformInfo) application.getSubItems().get(0)).getName();
            }

            Uri startUri = Uri.parse(startPath);
            String scheme = startUri.getScheme();

            if ("http".equals(scheme) || "https".equals(scheme))
            {
                intent = new Intent(Intent.ACTION_VIEW, startUri);
            }
            else if (scheme == null)
            {
                // Without a scheme the start path is a package name: launch it, or open its store page.
                intent = activity.getPackageManager().getLaunchIntentForPackage(startPath);
                if (intent == null)
                {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + startPath));
                }
            }

            if (intent != null)
            {
                // setFlags replaces any flags the package manager put on a launch intent, leaving
                // only NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
            else
            {
                Log.e("TWITV", "AndroidUtility.startApplication: intent == null");
            }
        }
    }

    /**
     * Walks the tree depth first: it detaches each background drawable's callback, clears every
     * child subtree, then removes the children. Null input is ignored.
     */
    public static void clearViewTree(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are visited before removeAllViews, so the child count stays stable during
            // the loop.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearViewTree(((ViewGroup) view).getChildAt(i));
            }
            // Some ViewGroup subclasses, such as AdapterView, throw UnsupportedOperationException
            // from removeAllViews. The exception is swallowed and those children stay attached.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException ex) {

            }
        }
    }

    /**
     * Only queues the dialog and does not display it. It refuses when no activity is set, when the
     * activity is finishing, or, from API 17 where isDestroyed exists, when it is destroyed. The
     * same dialog can be queued twice.
     */
    public static boolean showDialog(Dialog dialog, boolean priority) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return false;
        }

        if (priority) {
            priorityDialogs.add(dialog);
        } else {
            dialogs.add(dialog);
        }

        return true;
    }

    /**
     * Removes at most one occurrence from each list, so a dialog queued twice in one list stays
     * queued once.
     */
    public static void dismissDialog(Dialog dialog) {
        dialogs.remove(dialog);
        priorityDialogs.remove(dialog);
    }

    /**
     * Returns the live lists rather than copies, so changes made by callers affect the queues.
     */
    public static List getDialogs() {
        return dialogs;
    }

    public static List getPriorityDialogs() {
        return priorityDialogs;
    }


    /**
     * Example: with useDensity, a target dpi of 160 and a device dpi of 320, bitmaps are decoded
     * with inDensity 160 and inTargetDensity 320 and so scaled up twofold. With equal densities
     * ImageScaleType.NONE is used. In both cases scale becomes inSampleSize.
     */
    public static DisplayImageOptions.Builder buildImageOptions(boolean memCache,
                                        boolean useDensity,
                                        int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc()
                .resetViewBeforeLoading();
        // Memory caching always comes paired with the shared displayer.
        if (memCache) {
            builder.cacheInMemory();
            builder.displayer(memoryCache);
        }
        if (useDensity && DisplayUtils.getTargetDpi() != DisplayUtils.getDensityDpi()) {
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
            options.inDensity = DisplayUtils.getTargetDpi();
            options.inTargetDensity = DisplayUtils.getDensityDpi();
            options.inScaled = true;
        } else {
            builder.imageScaleType(ImageScaleType.NONE);
        }
        options.inSampleSize = scale;
        options.inPurgeable = true;
        options.inInputShareable = true;

        builder.decodingOptions(options);
        return builder;
    }

    /**
     * Any stored value, even "false", enables the feature; only an absent key disables it.
     */
    public static boolean isFeatureEnabled(Feature feature) {
        return Preferences.getString(feature.settingKey, null) != null;
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static void suspend() {
        suspended = true;
    }

    public static void resume() {
        suspended = false;
    }

}
