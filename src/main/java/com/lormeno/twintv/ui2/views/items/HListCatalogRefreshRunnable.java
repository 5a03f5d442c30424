/*
 * Refreshes the horizontal catalog list in a way that depends on its adapter's type. A
 * BaseListAdapter is just told that its data changed. For a CatalogAdapter, the activity's loader
 * for the adapter's current position is restarted with the current channel's identifier in a
 * bundle, and the adapter serves as the loader callbacks. Any other adapter, or no adapter at all,
 * is left alone.
 */
package com.lormeno.twintv.ui2.views.items;

import android.os.Bundle;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.ui.adapter.BaseListAdapter;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;

final class HListCatalogRefreshRunnable implements Runnable {
    final HListCatalogView catalogView;

    HListCatalogRefreshRunnable(HListCatalogView catalogView) {
        this.catalogView = catalogView;
    }

    @Override
    public final void run() {
        if (catalogView.itemList.getAdapter() instanceof BaseListAdapter) {
            ((BaseListAdapter) catalogView.itemList.getAdapter()).notifyDataSetChanged();
        } else if (catalogView.itemList.getAdapter() instanceof CatalogAdapter) {
            // Retrieve selection
            int position = ((CatalogAdapter) catalogView.itemList.getAdapter()).getCurrentPosition();
            Channel channel = ((CatalogAdapter) catalogView.itemList.getAdapter()).getChannel();

            // A current channel must exist. Its identifier is what the restarted loader receives under
            // "channelId".
            String channelId = (new ContentReference(channel.getUri())).getTarget().getId();
            // Hint the list to refresh this item with new data
            Bundle params = new Bundle();
            params.putSerializable("channelId", channelId);
            // The current position doubles as the loader id, so restarting replaces whatever
            // loader was started under that id before.
            AppHelper.getActivity().getSupportLoaderManager().restartLoader(position, params,
                    (CatalogAdapter) catalogView.itemList.getAdapter());
        }
    }
}
