package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui2.dialogs.SelectionListener;

/**
 * Passes a dialog selection to the player it was built for.
 */
final class PlayerEventForwarder implements SelectionListener {
    final Player player;

    PlayerEventForwarder(final Player player) {
        this.player = player;
    }

    @Override
    public final void onSelected(final Catalog item) {
        // Routed through the static Player method with the stored instance.
        Player.onItemSelected(player, item);
    }
}
