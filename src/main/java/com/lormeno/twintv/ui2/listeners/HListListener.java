package com.lormeno.twintv.ui2.listeners;

import android.view.View;

import it.sephiroth.android.library.widget.AbsHListView;

/**
 * Told about the horizontal lists of a screen: which item a list selected, when a list stopped
 * scrolling and when one was attached. A screen that has no use for the last two leaves them.
 */
public interface HListListener {

    void onItemSelected(AbsHListView list, int position);

    default void onScrollStopped(View list) {
    }

    default void onChildAttached(View list) {
    }
}
