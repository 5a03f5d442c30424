package com.lormeno.twintv.data2.handlers;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.snmp.SnmpOids;

import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;

/**
 * Opens the handler's SNMP session on the notification port, with the handler taking incoming
 * PDUs, holds a multicast lock while the handler lives, and searches once the session is open:
 * answers to a search sent before that are lost.
 */
final class SnmpStartTask implements Runnable {

    final SnmpHandler handler;

    SnmpStartTask(SnmpHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        Context context = AppHelper.getAppContext();
        // Without an application context (a service started alone) no lock is taken; answers
        // sent straight to this device still arrive.
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            handler.multicastLock = wifiManager.createMulticastLock("SnmpHandler");
            handler.multicastLock.acquire();
        }

        try {
            Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(Integer.parseInt(Preferences.getString("snmp.notification_port", String.valueOf(SnmpOids.NOTIFICATION_PORT))))));
            snmp.addCommandResponder(handler);
            snmp.listen();
            handler.snmp = snmp;
            handler.scan();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
