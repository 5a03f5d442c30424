/*
 * Makes the remote device whose host name equals the given one the active SNMP device, and
 * confirms it to the watch with a selectedDevice message.
 */
package com.lormeno.twintv.wear;

import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.handlers.SnmpHandler;

import java.util.List;

final class SelectDeviceTask implements Runnable {

    final WearService service;
    final String hostName;

    SelectDeviceTask(WearService service, String hostName) {
        this.service = service;
        this.hostName = hostName;
    }

    @Override
    public final void run() {
        List<RemoteDevice> list = SnmpHandler.getInstance().getRemoteDevices();
        // With no match, the active device stays unchanged and nothing is sent. When several
        // devices match, each is set in turn, so the last stays active.
        for (int i = 0; i < list.size(); ++i) {
            RemoteDevice device = list.get(i);
            if (device.getAddress().getHostName().equals(hostName)) {
                SnmpHandler.getInstance().setActiveDevice(device);
                new NodeMessageTask(service).execute("selectedDevice",
                        device.getAddress().getHostName());
            }
        }
    }
}
