/*
 * Runs IViewHandler.keepPlaybackSessionAlive for its handler; a HandlerException is only printed
 * and does not propagate out of run.
 */
package com.lormeno.twintv.data2.handlers;

final class ReloadRunnable implements Runnable {
    final IViewHandler handler;

    ReloadRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            IViewHandler.keepPlaybackSessionAlive(this.handler);
        } catch (HandlerException handlerException) {
            handlerException.printStackTrace();
        }
    }
}
