package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui2.dialogs.SelectionListener;

/**
 * Shows the service list the user picked in the channel grid.
 */
final class OverviewHandler implements SelectionListener {

    final ChannelOverview overview;

    OverviewHandler(final ChannelOverview overview) {
        this.overview = overview;
    }

    @Override
    public void onSelected(final Catalog catalog) {
        overview.showCatalog(catalog);
    }

}
