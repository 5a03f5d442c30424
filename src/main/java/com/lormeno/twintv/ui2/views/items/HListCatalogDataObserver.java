/*
 * Observes a data set and, on every change, passes the catalog view it was built with to the
 * static HListCatalogView.updateEmptyView.
 */
package com.lormeno.twintv.ui2.views.items;

import android.database.DataSetObserver;

final class HListCatalogDataObserver extends DataSetObserver {
    final HListCatalogView catalogView;

    HListCatalogDataObserver(HListCatalogView catalogView) {
        this.catalogView = catalogView;
    }

    HListCatalogDataObserver(HListCatalogView catalogView, byte marker) {
        this(catalogView);
    }

    @Override
    public final void onChanged() {
        HListCatalogView.updateEmptyView(catalogView);
    }
}
