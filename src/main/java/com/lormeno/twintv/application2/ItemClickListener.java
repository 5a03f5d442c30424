/*
 * Forwards a tap on the message list to HMultiPane.selectItem with the tapped position; the view
 * and id are not used.
 */
package com.lormeno.twintv.application2;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selects the tapped message of the list.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    final HMultiPane screen;

    ItemClickListener(HMultiPane screen) {
        this.screen = screen;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        screen.selectItem(position);
    }
}
