// Stand-in for Google Play services (com.google.android.gms.common.api, 7.x API), written from the
// callers in this tree (SendMessageCallback reads isSuccess and getStatusCode).
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
