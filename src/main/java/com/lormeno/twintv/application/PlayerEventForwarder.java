package com.lormeno.twintv.application;

import android.view.View;
import android.widget.AdapterView;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui2.dialogs.SelectionListener;

/**
 * Passes a dialog selection, or a tap in the player's channel list, to the player it was built for.
 */
final class PlayerEventForwarder implements SelectionListener, AdapterView.OnItemClickListener {
    final Player player;

    PlayerEventForwarder(final Player player) {
        this.player = player;
    }

    @Override
    public final void onSelected(final Catalog item) {
        // Routed through the static Player method with the stored instance.
        Player.onItemSelected(player, item);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        onSelected((Catalog) player.playbackSource.getCatalog().loadItems().get(position));
    }
}
