package com.lormeno.twintv.ui2.views.items;

import android.os.Bundle;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.content.reference.ContentReference;
import com.lormeno.twintv.ui.adapter.BaseListAdapter;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;

final class HListCatalogRefreshRunnable implements Runnable {
    final HListCatalogView catalogView;

    HListCatalogRefreshRunnable(HListCatalogView catalogView) {
        this.catalogView = catalogView;
    }

    @Override
    public final void run() {
        // A BaseListAdapter is fully refreshed. A CatalogAdapter only has its current item
        // updated, and any other adapter is left alone.
        if (catalogView.itemList.C() instanceof BaseListAdapter) {
            ((BaseListAdapter) catalogView.itemList.C()).notifyDataSetChanged();
        } else if (catalogView.itemList.C() instanceof CatalogAdapter) {
            // Retrieve selection
            int position = ((CatalogAdapter) catalogView.itemList.C()).getCurrentPosition();
            Channel channel = ((CatalogAdapter) catalogView.itemList.C()).getCurrentChannel();

            // A current channel must exist. Its identifier is what the item updater receives under
            // "channelId".
            String channelId = (new ContentReference(channel.getContentId())).getIdentifier().getValue();
            // Hint the list to refresh this item with new data
            Bundle params = new Bundle();
            params.putSerializable("channelId", channelId);
            AppHelper.getActivity().getItemUpdater().updateItem(position, params, catalogView.itemList);
        }
    }
}
