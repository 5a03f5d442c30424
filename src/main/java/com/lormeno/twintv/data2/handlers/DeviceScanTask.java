package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.model.RemoteDevice;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the device list current: every 20 seconds on the handler's executor it reads each known
 * device again (an answer refreshes its timestamp), drops those not heard from for a minute and
 * searches for new ones. The first run only schedules; SnmpStartTask makes the first search.
 */
final class DeviceScanTask implements Runnable {

    final SnmpHandler handler;

    DeviceScanTask(SnmpHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (handler.refreshTask == null) {
            handler.refreshTask = handler.executor.scheduleWithFixedDelay(this, 20, 20, TimeUnit.SECONDS);
            return;
        }
        // A reset handler stops its refreshes.
        if (handler.stopped) {
            handler.refreshTask.cancel(false);
            return;
        }

        for (Iterator it = handler.getRemoteDevices().iterator(); it.hasNext();) {
            handler.load((RemoteDevice) it.next());
        }
        handler.checkDevices();
        handler.scan();
    }
}
