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
        // The pane is filled again when the list is rebuilt, with the message now at the selected
        // position (the last one when the list got shorter), or emptied when none is left, so its
        // Delete acts on the message it shows.
        screen.selectedIndex = Math.max(0, Math.min(screen.selectedIndex, screen.catalog.loadItems().size() - 1));
        screen.initialFocusDone = false;
        screen.updateBackLayout();
        screen.selectItem(-1);
    }
}
