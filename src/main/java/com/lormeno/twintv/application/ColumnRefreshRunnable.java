package com.lormeno.twintv.application;

import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui2.views.items.ColumnItemView;

/**
 * Helper class to invalidate the column item views of the catalog list.
 */
final class ColumnRefreshRunnable implements Runnable {
    final ColumnDetail owner;

    ColumnRefreshRunnable(final ColumnDetail owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Only ColumnItemView instances inside the detail's catalog list are invalidated.
        DisplayUtils.invalidateInstances(owner.catalogList, ColumnItemView.class);
    }
}
