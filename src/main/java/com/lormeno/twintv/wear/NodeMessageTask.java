/*
 * Sends one message to every connected Wearable node off the main thread, using the service's
 * shared GoogleApiClient. Callers pass the message path and then the body as the two execute
 * arguments.
 */
package com.lormeno.twintv.wear;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

final class NodeMessageTask extends AsyncTask {

    final WearService service;

    NodeMessageTask(WearService service) {
        this.service = service;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // The arguments must be two Strings in path, message order; fewer than two throws, and a
        // non-String fails the cast.
        String path = (String) objects[0];
        String message = (String) objects[1];

        GoogleApiClient apiClient = service.apiClient;
        NodeApi.GetConnectedNodesResult result =
                Wearable.NodeApi.getConnectedNodes(apiClient).await();
        List<Node> nodes = result.getNodes();
        List<String> nodeIdList = new ArrayList<>();

        for (Node node : nodes) {
            nodeIdList.add(node.getId());
        }

        for (int i = 0; i < nodeIdList.size(); ++i) {
            service.sendMessage(nodeIdList.get(i), path, message);
        }
        return null;
    }
}
