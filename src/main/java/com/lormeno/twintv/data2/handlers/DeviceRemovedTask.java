/*
 * Holds the dropped device and its handler until run. run hands the device to onDeviceRemoved of
 * each listener registered at that moment.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.remote.RemoteDeviceListener;

import java.util.Iterator;

/**
 * Tells the listeners that a device was dropped for not being heard from.
 */
final class DeviceRemovedTask implements Runnable {

    final SnmpHandler handler;
    final RemoteDevice device;

    DeviceRemovedTask(SnmpHandler handler, RemoteDevice device) {
        this.handler = handler;
        this.device = device;
    }

    @Override
    public final void run() {
        // An exception from one listener propagates and skips the listeners after it.
        for (Iterator it = handler.getListeners().iterator(); it.hasNext();) {
            ((RemoteDeviceListener) it.next()).onDeviceRemoved(device);
        }
    }
}
