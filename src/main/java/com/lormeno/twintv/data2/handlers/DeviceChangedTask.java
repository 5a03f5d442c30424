package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.remote.RemoteDeviceListener;

import java.util.Iterator;

/**
 * A device reported a new state: it is added to the list (or its timestamp refreshed) and the
 * listeners get the report.
 */
final class DeviceChangedTask implements Runnable {

    final SnmpHandler handler;
    final RemoteDevice device;

    DeviceChangedTask(SnmpHandler handler, RemoteDevice device) {
        this.handler = handler;
        this.device = device;
    }

    @Override
    public final void run() {
        handler.addOrUpdateDevice(device);
        for (Iterator it = handler.getListeners().iterator(); it.hasNext();) {
            ((RemoteDeviceListener) it.next()).onDeviceChanged(device);
        }
    }
}
