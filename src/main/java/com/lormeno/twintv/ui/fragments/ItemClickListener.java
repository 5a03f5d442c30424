package com.lormeno.twintv.ui.fragments;

import android.view.View;

/**
 * Click on a settings menu entry: selects the entry at its index.
 */
final class ItemClickListener implements View.OnClickListener {

    final SettingsMainFragment fragment;
    final int index;

    ItemClickListener(final SettingsMainFragment fragment, final int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public final void onClick(final View v) {
        fragment.selectItem(index);
    }
}
