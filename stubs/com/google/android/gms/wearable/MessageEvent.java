// Stand-in for Google Play services wearable API (com.google.android.gms.wearable, 7.x), written
// from the callers in this tree (WearService.onMessageReceived).
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
