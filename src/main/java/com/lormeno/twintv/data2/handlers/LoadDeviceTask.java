package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.remote.RemoteDeviceListener;
import com.lormeno.twintv.data2.snmp.SnmpOids;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

import java.io.IOException;
import java.util.Iterator;

/**
 * Reads the device's state. An answer refreshes the device in the list and goes to the listeners;
 * without one nothing happens, and a device that stays silent expires.
 */
final class LoadDeviceTask implements Runnable {

    final SnmpHandler handler;
    final RemoteDevice device;

    LoadDeviceTask(SnmpHandler handler, RemoteDevice device) {
        this.handler = handler;
        this.device = device;
    }

    @Override
    public final void run() {
        try {
            PDU response = handler.request(device, PDU.GET, new VariableBinding(SnmpOids.DEVICE_STATE));
            if (response == null) {
                return;
            }
            RemoteDevice loaded = SnmpHandler.parseDevice(response.getVariable(SnmpOids.DEVICE_STATE).toString(), device.getAddress());
            if (loaded != null) {
                handler.addOrUpdateDevice(loaded);
                for (Iterator it = handler.getListeners().iterator(); it.hasNext();) {
                    ((RemoteDeviceListener) it.next()).onDeviceLoaded(loaded);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
