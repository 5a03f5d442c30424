package com.lormeno.twintv.ui.views;

import it.sephiroth.android.library.widget.AbsHListView;

/** Told each time a horizontal list scrolls. */
public interface HListScrollListener {

    boolean onHorizontalScroll(int deltaX, int incrementalDeltaX, AbsHListView view);
}
