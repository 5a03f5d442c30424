// Stand-in for Google Play services (com.google.android.gms.common.api, 7.x API), written from the
// callers in this tree (SendMessageCallback).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
