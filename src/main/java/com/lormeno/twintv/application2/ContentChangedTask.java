package com.lormeno.twintv.application2;

/**
 * Lays the message screen out again from its state after the message catalog changed.
 */
final class ContentChangedTask implements Runnable {
    final HMultiPane screen;

    ContentChangedTask(HMultiPane screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        screen.updateBackLayout();
    }
}
