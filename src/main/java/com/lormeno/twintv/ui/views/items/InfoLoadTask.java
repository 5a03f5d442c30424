package com.lormeno.twintv.ui.views.items;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Loads the details of the asset of a VodAssetView in the background, then shows its genre and age
 * rating. Assets carry no producers, cast or directors, so those parts stay empty.
 */
final class InfoLoadTask extends BackgroundTask {
    final VodAssetView view;
    final Asset asset;

    InfoLoadTask(VodAssetView view) {
        this.view = view;
        this.asset = VodAssetView.getAsset(view);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        asset.loadDetails();
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The view may have been bound to another asset, or left the screen, meanwhile.
        if (view.getItem() == asset && view.getWindowToken() != null) {
            view.showDetails(asset.getGenre(), null, null, null, view.getAgeRatingIcons());
        }
    }
}
