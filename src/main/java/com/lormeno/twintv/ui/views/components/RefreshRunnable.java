package com.lormeno.twintv.ui.views.components;

/**
 * When run, this rebuilds the given menu by calling populateMenu.
 */
final class RefreshRunnable implements Runnable {
    final PersistentMenu menu;

    RefreshRunnable(PersistentMenu persistentMenu) {
        menu = persistentMenu;
    }

    @Override
    public final void run() {
        menu.populateMenu();
    }
}
