package com.lormeno.twintv.ui.views.components;

import android.app.Activity;

/**
 * When run, this rebuilds the given menu by calling populateMenu, unless the menu's screen is
 * finishing: Yes on the exit warning finishes it and clears the view handler the menu reads.
 */
final class RefreshRunnable implements Runnable {
    final PersistentMenu menu;

    RefreshRunnable(PersistentMenu persistentMenu) {
        menu = persistentMenu;
    }

    @Override
    public final void run() {
        if (!((Activity) menu.getContext()).isFinishing())
            menu.populateMenu();
    }
}
