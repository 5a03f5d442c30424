package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Vertical list of the old-generation screens, one row per channel or catalog.
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The selected row, or the first visible row when nothing is selected.
     */
    public final int getCurrentPosition() {
        int position = getSelectedItemPosition();
        return position != INVALID_POSITION ? position : getFirstVisiblePosition();
    }
}
