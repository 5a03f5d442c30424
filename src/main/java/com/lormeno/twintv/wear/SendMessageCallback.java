/*
 * Receives the outcome of a Wearable message send and logs its status code under the WearService
 * tag when the send failed; successful sends are not logged.
 */
package com.lormeno.twintv.wear;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

final class SendMessageCallback implements ResultCallback {

    final WearService service;

    SendMessageCallback(WearService service) {
        this.service = service;
    }

    @Override
    public final void onResult(Result result) {
        // The cast holds only for a sendMessage result; any other Result type throws
        // ClassCastException.
        MessageApi.SendMessageResult sendMessageResult =
                (MessageApi.SendMessageResult) result;

        if (!sendMessageResult.getStatus().isSuccess()) {
            Log.e("WearService", "Failed to send message with status code: "
                    + sendMessageResult.getStatus().getStatusCode());
        }
    }
}
