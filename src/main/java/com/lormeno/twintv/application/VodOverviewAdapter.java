package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui.adapters.AdapterItem;

import java.util.List;

/**
 * The rows of VodOverview, one per catalog: its title over its items as tiles. With hasAssets the
 * first catalog holds the loose assets of the screen's catalog and takes that catalog's title.
 */
final class VodOverviewAdapter extends AdapterItem {
    final VodOverview activity;
    final boolean hasAssets;
    final List<Catalog> groups;

    VodOverviewAdapter(VodOverview activity, boolean hasAssets, List<Catalog> groups) {
        this.activity = activity;
        this.hasAssets = hasAssets;
        this.groups = groups;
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
        header.setText(hasAssets && position == 0 ? activity.browseState.getCatalog().getTitle() : group.getTitle());
        return createRow(activity, header, activity.createVodItem(activity.browseState, group),
                activity.getResources().getDimensionPixelSize(R.dimen.vodassetview_height));
    }
}
