package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.snmp.SnmpOids;

import org.snmp4j.PDU;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

import java.io.IOException;

/**
 * Asks the device to play the content reference.
 */
final class PlayTask implements Runnable {

    final SnmpHandler handler;
    final RemoteDevice device;
    final String content;

    PlayTask(SnmpHandler handler, RemoteDevice device, String content) {
        this.handler = handler;
        this.device = device;
        this.content = content;
    }

    @Override
    public final void run() {
        try {
            // With no device chosen there is nothing to send to.
            if (device != null)
                handler.request(device, PDU.SET, new VariableBinding(SnmpOids.PLAY, new OctetString(content)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
