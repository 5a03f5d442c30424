package com.lormeno.twintv.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.lormeno.twintv.ui.views.components.HorizontalListView;

/**
 * Adapter of an old-generation screen: the rows of its vertical list, or the items of one row.
 */
public abstract class AdapterItem extends BaseAdapter {

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row of the vertical list: the header over a HorizontalListView of the given height that
     * shows the row's items.
     */
    public static View createRow(Context context, View header, ListAdapter items, int height) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.addView(header);
        HorizontalListView list = new HorizontalListView(context, null);
        list.setAdapter(items);
        row.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return row;
    }
}
