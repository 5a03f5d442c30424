// Stand-in for the Facebook Android SDK 4.x (com.facebook), written from the callers in this tree
// (FacebookHandler). Nothing is sent to Facebook.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
    }
}
