// Stand-in for Google Play services wearable API (com.google.android.gms.wearable, 7.x), written
// from the callers in this tree (WearService, PublishDevicesTask): a data item is kept in this
// phone's data layer (dataItems, what a watch would read) and never synced.
// DataListener declares no method because WearService implements none.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataApi {

    final List<PutDataRequest> dataItems = new CopyOnWriteArrayList<PutDataRequest>();

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        dataItems.add(request);
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public Status getStatus() {
                return Wearable.NOT_CONNECTED;
            }
        });
    }

    public interface DataItemResult extends Result {
    }

    public interface DataListener {
    }
}
