/*
 * Builds a filtered list adapter for the horizontal catalog in the background, then installs it on
 * the list. The caller passes the container view and a start position as the two arguments.
 * doInBackground stores them in fields so that onPostExecute can still use them once the adapter
 * is ready.
 */
package com.lormeno.twintv.ui2.views.items;

import android.view.ViewGroup;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui.adapter.BaseListAdapter;
import com.lormeno.twintv.ui2.adapters.FilteredListAdapter;

import it.sephiroth.android.library.widget.HListView;

final class HListCatalogLoadTask extends BackgroundTask {
    final HListCatalogView catalogView;
    final ViewFactory dataSource;
    private ViewGroup container;
    private int position;

    HListCatalogLoadTask(HListCatalogView catalogView, ViewFactory dataSource) {
        this.catalogView = catalogView;
        this.dataSource = dataSource;
    }

    @Override
    protected final Object doInBackground(Object[] arguments) {
        // The first argument must be the HListView that receives the adapter, and the second an
        // Integer position.
        container = (ViewGroup) arguments[0];
        position = (Integer) arguments[1];
        // The adapter is given a new AppContext derived from the catalog view's context, not that
        // context itself.
        AppContext request = new AppContext(catalogView.catalogContext, true);
        return new FilteredListAdapter(catalogView.getContext(), dataSource, request, catalogView.contentNode,
                                       catalogView.itemType);
    }

    @Override
    protected final void onPostExecute(Object object) {
        BaseListAdapter adapter = (BaseListAdapter) object;
        ((HListView) container).setAdapter(adapter);
        // The list is moved to the stored position, flush with its left edge, only when the
        // catalog view's nowTime is null.
        if (catalogView.nowTime == null) {
            catalogView.itemList.setSelectionFromLeft(position, 0);
        }
    }
}
