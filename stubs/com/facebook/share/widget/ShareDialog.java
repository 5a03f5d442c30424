// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.widget), written from the callers
// in this tree (FacebookHandler, OpenGraphPostRunnable). No dialog is shown and nothing is posted
// to Facebook.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareOpenGraphContent;

public final class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManagerImpl callbackManager, FacebookCallback callback) {
    }

    public void show(ShareOpenGraphContent content) {
    }
}
