// Stand-in for Google Play services wearable API (com.google.android.gms.wearable, 7.x), written
// from the callers in this tree (WearService, NodeMessageTask, PublishDevicesTask). No watch can be
// reached without Play services: every call completes with a "not connected" status.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;

public final class Wearable {
    /** CommonStatusCodes.API_NOT_CONNECTED */
    static final Status NOT_CONNECTED = new Status(17);

    public static final Api API = new Api();
    public static final NodeApi NodeApi = new NodeApi();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();

    private Wearable() {
    }
}
