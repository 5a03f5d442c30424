package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.snmp.SnmpOids;

import org.snmp4j.PDU;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

import java.io.IOException;

/**
 * Writes the text into the device's input field. The handler ignores device reports until the
 * device has answered (or failed to), so they cannot undo the typing meanwhile.
 */
final class SendTextTask implements Runnable {

    final SnmpHandler handler;
    final RemoteDevice device;
    final String value;

    SendTextTask(SnmpHandler handler, RemoteDevice device, String value) {
        this.handler = handler;
        this.device = device;
        this.value = value;
    }

    @Override
    public final void run() {
        try {
            handler.request(device, PDU.SET, new VariableBinding(SnmpOids.TEXT_INPUT, new OctetString(value)));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            handler.textInputPending = false;
        }
    }
}
