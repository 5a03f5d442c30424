/*
 * Reports to the watch whether SNMP discovery has found any remote device. It sends remoteStatus
 * with "ok" when the device list is non-empty, and with a not-found text when it is empty, both
 * through NodeMessageTask.
 */
package com.lormeno.twintv.wear;

import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.handlers.SnmpHandler;

import java.util.List;

final class RemoteStatusTask implements Runnable {

    final WearService service;

    RemoteStatusTask(WearService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        List<RemoteDevice> list = SnmpHandler.getInstance().getRemoteDevices();
        new StringBuilder("Number of devices found: ").append(list.size());

        if (list.size() > 0) {
            new NodeMessageTask(service).execute("remoteStatus", "ok");
        } else {
            new NodeMessageTask(service).execute("remoteStatus", "No devices found...");
        }
    }
}
