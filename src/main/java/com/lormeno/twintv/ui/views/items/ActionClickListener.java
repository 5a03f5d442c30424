package com.lormeno.twintv.ui.views.items;

import android.view.View;

import com.lormeno.twintv.ui.dialogs.ItemActionsDialog;

/**
 * Opens the action list of a VodNodeView next to its action button.
 */
final class ActionClickListener implements View.OnClickListener {
    final VodNodeView view;
    final ItemActionsDialog dialog;

    ActionClickListener(VodNodeView view, ItemActionsDialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.show(v);
    }
}
