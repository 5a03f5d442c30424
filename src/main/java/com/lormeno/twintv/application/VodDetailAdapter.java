/*
 * Builds the row list once, in the constructor, from VodDetail.browseState's item, which must be a
 * Catalog or the cast throws. getView ignores convertView and builds a new row on every call: a
 * header with the group's title over the activity's VOD item view. Each row is sized to the
 * parent's height.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.ui.adapters.AdapterItem;
import com.lormeno.twintv.ui.views.components.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of VodDetail: the sub-catalogs of the selected catalog, or that catalog alone when it has
 * none, each a row of full-height detail cards. The focused row starts at the focus offset.
 */
final class VodDetailAdapter extends AdapterItem {
    final VodDetail activity;
    final List<Catalog> groups = new ArrayList<Catalog>();

    VodDetailAdapter(VodDetail activity) {
        this.activity = activity;
        Catalog catalog = (Catalog) VodDetail.browseState.getItem();
        // loadItems runs on the thread that constructs the adapter; items that are not catalogs
        // are skipped.
        for (ContentItem2 item : catalog.loadItems()) {
            if (item instanceof Catalog)
                groups.add((Catalog) item);
        }
        // Without this fallback a catalog holding no sub-catalogs would give zero rows.
        if (groups.isEmpty())
            groups.add(catalog);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Catalog group = groups.get(position);
        TextView header = new TextView(activity);
        header.setText(group.getTitle());
        ViewGroup row = (ViewGroup) createRow(activity, header,
                activity.createVodItem(VodDetail.browseState, group), parent.getHeight());
        // A negative focusOffset leaves the row unscrolled. The cast requires createRow to put a
        // HorizontalListView as the row's second child, after the header.
        if (position == activity.focusIndex && activity.focusOffset >= 0)
            ((HorizontalListView) row.getChildAt(1)).setSelection(activity.focusOffset);
        return row;
    }
}
