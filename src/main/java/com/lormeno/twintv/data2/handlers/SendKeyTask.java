/*
 * Captures handler, device and key. On run it issues one SNMP SET of the KEY variable through the
 * handler's request.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.remote.RemoteKey;
import com.lormeno.twintv.data2.snmp.SnmpOids;

import org.snmp4j.PDU;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

import java.io.IOException;

/**
 * Sends one key press to the device, by the key's name.
 */
final class SendKeyTask implements Runnable {

    final SnmpHandler handler;
    final RemoteDevice device;
    final RemoteKey key;

    SendKeyTask(SnmpHandler handler, RemoteDevice device, RemoteKey key) {
        this.handler = handler;
        this.device = device;
        this.key = key;
    }

    @Override
    public final void run() {
        try {
            // The value is the enum constant's name, so a constant named X goes out as the octet
            // string "X". The reply is not checked, and an IOException is only printed, so the
            // press is lost without notice.
            handler.request(device, PDU.SET, new VariableBinding(SnmpOids.KEY, new OctetString(key.name())));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
