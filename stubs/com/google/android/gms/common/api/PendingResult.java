// Stand-in for Google Play services (com.google.android.gms.common.api, 7.x API), written from the
// callers in this tree (NodeMessageTask awaits, WearService sets a callback). Without Play
// services every call is complete at once, so the result is held from the start.
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
