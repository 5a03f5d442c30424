/*
 * Scheduled entry point that starts a KeepAliveTask for its handler each time it runs.
 */
package com.lormeno.twintv.data2.handlers;

final class KeepAliveRunnable implements Runnable {
    final IViewHandler handler;

    KeepAliveRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        (new KeepAliveTask(this)).start(new String[]{""});
    }
}
