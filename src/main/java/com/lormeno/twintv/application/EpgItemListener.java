/*
 * Connects a selection dialog to the EPG overview. The catalog the dialog reports is passed on
 * unchanged, and the listener keeps no other state.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui2.dialogs.SelectionListener;

/**
 * Calls applyPage when a page is selected.
 */
final class EpgItemListener implements SelectionListener {

    final EpgOverview overview;

    EpgItemListener(final EpgOverview overview) {
        this.overview = overview;
    }

    @Override
    public void onSelected(final Catalog item) {
        overview.applyPage(item);
    }

}
