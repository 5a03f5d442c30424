// Stand-in for Google Play services wearable API (com.google.android.gms.wearable, 7.x), written
// from the callers in this tree (NodeMessageTask, WearService).
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
