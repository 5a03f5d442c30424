package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.lormeno.twintv.ui.views.HListScrollListener;
import com.lormeno.twintv.ui.views.ItemSelectionListener;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

/**
 * Row of an old-generation screen. All rows share one first position, so the rows of a screen stay
 * in step: a row takes it when it gets its adapter, and a scroll by the user moves it and tells
 * the screen when it is an ItemSelectionListener.
 */
public class HorizontalListView extends HListView implements HListScrollListener {

    static int scrollPosition = 0;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public static void resetScrollPosition() {
        scrollPosition = 0;
    }

    public static void setScrollPosition(int position) {
        scrollPosition = Math.max(0, position);
    }

    public final ListAdapter getItemAdapter() {
        return getAdapter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        setSelection(Math.min(scrollPosition, Math.max(0, adapter.getCount() - 1)));
    }

    @Override
    public boolean onHorizontalScroll(int x, int y, AbsHListView view) {
        if (getFirstVisiblePosition() != scrollPosition) {
            scrollPosition = getFirstVisiblePosition();
            if (getContext() instanceof ItemSelectionListener) {
                ((ItemSelectionListener) getContext()).onItemSelected(this, scrollPosition);
            }
        }
        return false;
    }
}
