// Stand-in for Google Play services wearable API (com.google.android.gms.wearable, 7.x), written
// from the callers in this tree (WearService, SendMessageCallback): a message is never delivered.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class MessageApi {

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public Status getStatus() {
                return Wearable.NOT_CONNECTED;
            }
        });
    }

    public interface SendMessageResult extends Result {
    }
}
