package com.lormeno.twintv.ui.views;

import com.lormeno.twintv.ui.views.components.HorizontalListView;

/**
 * Told when the user scrolls a row of an old-generation screen to a new first position.
 */
public interface ItemSelectionListener {

    void onItemSelected(HorizontalListView parent, int position);
}
