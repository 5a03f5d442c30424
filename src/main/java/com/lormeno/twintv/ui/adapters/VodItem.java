/*
 * Each view is built from the type of its item, checked in order: Asset, then Catalog, then
 * anything else. A new view is inflated on every call. The items are loaded once, in the
 * constructor, and every view is bound with one AppContext made for the catalog from the parent's
 * menu group.
 */
package com.lormeno.twintv.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.ui.views.items.VodAssetView;
import com.lormeno.twintv.ui.views.items.VodCatalogView;
import com.lormeno.twintv.ui.views.items.VodNodeView;

import java.util.List;

/**
 * One row of the old VOD screens: the items of a catalog. Assets show as VodAssetView in the row's
 * mode, sub-catalogs as VodCatalogView, anything else as VodNodeView.
 */
public class VodItem extends AdapterItem {
    final Context context;
    final AppContext state;
    final List<ContentItem2> items;
    final com.lormeno.twintv.ui.views.items.ViewMode mode;

    public VodItem(Context context, AppContext parentState, Catalog group, com.lormeno.twintv.ui.views.items.ViewMode mode) {
        this.context = context;
        // A context for the catalog, made under the parent's context and with the same menu group.
        this.state = new AppContext(parentState.getMenuGroup(), group, parentState);
        // The list is loaded only here; getCount treats a null list as an empty row.
        this.items = group.loadItems();
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentItem2 item = items.get(position);
        if (item instanceof Asset) {
            // Only the detail mode has its own layout; every other mode uses view_vodasset and
            // passes the mode on to bind.
            VodAssetView view = (VodAssetView) View.inflate(context, mode == com.lormeno.twintv.ui.views.items.ViewMode.detail
                    ? R.layout.view_vodasset_detail : R.layout.view_vodasset, null);
            view.bind(state, item, mode);
            return view;
        }
        if (item instanceof Catalog) {
            VodCatalogView view = (VodCatalogView) View.inflate(context, R.layout.view_vodcatalog, null);
            view.bind(state, item);
            return view;
        }
        // Any item that is neither an asset nor a catalog ends up here.
        VodNodeView view = (VodNodeView) View.inflate(context, R.layout.view_vodnode, null);
        view.bind(state, item);
        return view;
    }
}
