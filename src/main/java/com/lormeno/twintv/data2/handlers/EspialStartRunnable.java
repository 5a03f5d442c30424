/*
 * Runs on whatever thread calls it and starts an EspialCallTask for the handler, which renews the
 * play lease in the background.
 */
package com.lormeno.twintv.data2.handlers;

final class EspialStartRunnable implements Runnable {

    final EspialHandler handler;

    EspialStartRunnable(EspialHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        new EspialCallTask(EspialStartRunnable.this).startWithFlag(true, new String[]{""});
    }
}
