// Stand-in for HockeySDK for Android (net.hockeyapp.android), written from the callers in this
// tree (TwinTVBaseActivity.onResume). Crash reports are service uploads; nothing is sent.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    public static void register(Context context, String appIdentifier) {
        register(context, appIdentifier, null);
    }

    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
    }
}
