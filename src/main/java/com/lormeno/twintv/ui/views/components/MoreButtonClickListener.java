/*
 * Opens the MenuMore screen for the menu's overflow button. It marks "Morebutton" as the selected
 * item, the trigger and the screen-open trigger, then passes the whole item list to
 * TwinTVBaseActivity under a fresh action id and starts the activity with that id and the count of
 * items to show.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Intent;
import android.view.View;

import com.lormeno.twintv.application.MenuMore;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui.dialogs.MenuDialog;

import java.util.List;

final class MoreButtonClickListener implements View.OnClickListener {
    final PersistentMenu menu;
    final List items;
    final int position;

    MoreButtonClickListener(PersistentMenu persistentMenu, List list, int index) {
        menu = persistentMenu;
        items = list;
        position = index;
    }

    @Override
    public final void onClick(View clickedView) {
        PersistentMenu.selectedItemId = "Morebutton";
        TwinTVBaseActivity.setTrigger(new ActionEvent(EventCategory.ui, "Morebutton"));
        TwinTVBaseActivity.setScreenOpenTrigger(new ActionEvent(EventCategory.ui, "Morebutton"), false);
        Intent intent = new Intent(menu.getContext(), MenuMore.class);
        int size = items.size();
        menu.getContext();
        // Items left over after the visible columns, with one column taken by this button; for
        // example, 10 items and 5 columns give 10 - 4 = 6.
        intent.putExtra("TO_BE_SHOWN", size - (MenuDialog.getNumColumns(position) - 1));
        int actionId = TwinTVBaseActivity.nextActionId();
        // The list itself does not go into the intent; only its id goes in, under "UiControls".
        TwinTVBaseActivity.putPendingList(actionId, items);
        intent.putExtra("UiControls", actionId);
        menu.getContext().startActivity(intent);
    }
}
