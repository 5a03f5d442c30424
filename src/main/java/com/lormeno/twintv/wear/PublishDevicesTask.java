/*
 * Publishes the SNMP-discovered remote devices to the watch. With none found it sends a
 * noDeviceFound message. Otherwise it sends the active device's host name, or a placeholder text,
 * as selectedDevice, and writes one data item per device. Messages go through NodeMessageTask,
 * while data items go through the Wearable DataApi on the service's apiClient.
 */
package com.lormeno.twintv.wear;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.handlers.SnmpHandler;

import java.util.Date;
import java.util.List;

final class PublishDevicesTask implements Runnable {

    final WearService service;

    PublishDevicesTask(WearService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        List<RemoteDevice> list = SnmpHandler.getInstance().getRemoteDevices();
        new StringBuilder("Number of devices found: ").append(list.size());
        // One timestamp is shared by every item of a run, so each run writes changed items even
        // when the names and addresses repeat.
        long timestamp = new Date().getTime();

        if (list.size() == 0) {
            new NodeMessageTask(service).execute("noDeviceFound", "");
        } else {
            if( SnmpHandler.getInstance().getActiveDevice() != null) {
                new NodeMessageTask(service).execute("selectedDevice",
                        SnmpHandler.getInstance().getActiveDevice().getAddress().getHostName());

            } else {
                new NodeMessageTask(service).execute("selectedDevice", "No selected device");
            }

            for (int i = 0; i < list.size(); ++i) {
                RemoteDevice device = list.get(i);

                // Paths are keyed by list position, so the third device is written to /device/2.
                PutDataMapRequest putDataMapRequest =
                        PutDataMapRequest.create("/device/" + i);

                putDataMapRequest.getDataMap().putLong("timestamp", timestamp);
                putDataMapRequest.getDataMap().putString("deviceName", device.getName());
                putDataMapRequest.getDataMap()
                        .putString("deviceIP", device.getAddress().getHostName());

                PutDataRequest request = putDataMapRequest.asPutDataRequest();
                Wearable.DataApi.putDataItem(service.apiClient, request);
            }
        }
    }
}
