package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

/**
 * Fully loads the entity in the background, then rebinds and refreshes the view. Only a
 * ContentItem2 is loaded, and other entities are just rebound.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
final class EntityRefreshTask extends BackgroundTask {
    final DetailedItemView view;
    final ContentItem2 entity;

    EntityRefreshTask(DetailedItemView view, ContentItem2 entity) {
        this.view = view;
        this.entity = entity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (this.entity instanceof ContentItem2)
            ((ContentItem2) this.entity).loadDetails();

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        this.view.bindItem();
        this.view.refresh();
    }
}
