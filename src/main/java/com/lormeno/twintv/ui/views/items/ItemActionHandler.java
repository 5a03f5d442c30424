/*
 * Wraps an item's Action so that running it first marks the content item as selected in both
 * MenuDialog and PersistentMenu and sends the open broadcast from the item view's context. It then
 * runs Action's own executeAction.
 */
package com.lormeno.twintv.ui.views.items;

import android.view.View;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.views.components.PersistentMenu;

final class ItemActionHandler extends Action {
    final AbstractMediaItemView itemView;
    final ContentItem2 contentItem;

    ItemActionHandler(AbstractMediaItemView mediaItemView, Action action, ContentItem2 item) {
        super(action);
        itemView = mediaItemView;
        contentItem = item;
    }

    @Override
    public final void executeAction(AppContext appContext, ActionEvent actionEvent, String[] arguments, View sourceView, boolean flag, boolean secondFlag) {
        MenuDialog.selectedMenuId = this.contentItem.getUiid();
        PersistentMenu.selectedItemId = this.contentItem.getUiid();
        TwinTVBaseActivity.sendOpenBroadcast(itemView.getContext());
        // The caller's first flag is replaced by true; the second flag is passed through
        // unchanged.
        super.executeAction(appContext, actionEvent, arguments, sourceView, true, secondFlag);
    }
}
