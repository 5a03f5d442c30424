package com.lormeno.twintv.ui.views.items;

import android.view.View;

/**
 * Passes a long press on a button of the item's button list to the item view.
 */
final class ItemButtonLongClickListener implements View.OnLongClickListener {
    final ItemButtonsUpdateTask parentTask;

    ItemButtonLongClickListener(ItemButtonsUpdateTask task) {
        parentTask = task;
    }

    @Override
    public final boolean onLongClick(View v) {
        return parentTask.view.onLongClick(v);
    }
}
