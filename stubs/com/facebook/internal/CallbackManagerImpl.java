// Stand-in for the Facebook Android SDK 4.x (com.facebook.internal), written from the callers in
// this tree (FacebookHandler).
package com.facebook.internal;

public final class CallbackManagerImpl {
    public CallbackManagerImpl() {
    }
}
