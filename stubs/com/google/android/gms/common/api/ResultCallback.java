// Stand-in for Google Play services (com.google.android.gms.common.api, 7.x API), written from the
// callers in this tree (SendMessageCallback, WearService).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
