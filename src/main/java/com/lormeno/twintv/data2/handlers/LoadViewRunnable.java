/*
 * Scheduled entry point that starts a LoadViewTask for its handler each time it runs.
 */
package com.lormeno.twintv.data2.handlers;

final class LoadViewRunnable implements Runnable {
    final IViewHandler handler;

    LoadViewRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        (new LoadViewTask(this)).start(new String[]{""});
    }
}
