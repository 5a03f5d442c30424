/*
 * Opens the MenuMore screen for the items that did not fit in the menu row. It records More as the
 * pending action and as both triggers. It stores the full item list under a new action id and puts
 * that id and the hidden count into the intent. The menu is dismissed before the activity starts.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Intent;
import android.view.View;

import com.lormeno.twintv.application.MenuMore;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

import java.util.List;

/**
 * An onclick listener for the more button.
 */
final class MoreButtonListener implements View.OnClickListener {
	final MenuDialog menu;
	final List items;
	/**
	 * Holds the column width passed by populateMenu, used to recompute how many columns were
	 * shown.
	 */
	final int index;

	MoreButtonListener(MenuDialog menu, List items, int index) {
		this.menu = menu;
		this.items = items;
		this.index = index;
	}

	/**
	 * Show the MenuMore.
	 */
	@Override
	public void onClick(View v) {
		MenuDialog.setPendingAction(new ActionEvent(EventCategory.ui,
				"Morebutton"));
		TwinTVBaseActivity.setTrigger(new ActionEvent(EventCategory.ui,
				"Morebutton"));
		TwinTVBaseActivity.setScreenOpenTrigger(new ActionEvent(
				EventCategory.ui, "Morebutton"), false);

		Intent i;
		i = new Intent(menu.getContext(), MenuMore.class);
		// Hidden count: for example, 7 items and 5 columns give 7 - (5 - 1) = 3, the items after
		// the four shown buttons.
		i.putExtra("TO_BE_SHOWN", items.size()
				- (MenuDialog.getNumColumns(index) - 1));
		int id = TwinTVBaseActivity.nextActionId();
		TwinTVBaseActivity.putPendingList(id,items);
		i.putExtra("UiControls", id);
		menu.dismiss();
		menu.getContext().startActivity(i);
	}
}
