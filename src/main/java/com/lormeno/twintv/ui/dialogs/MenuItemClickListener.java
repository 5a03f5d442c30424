/*
 * Handles a tap on one menu button. It records the item as selected, sends the open and destroyed
 * broadcasts, and sets a pending action named after the item. It then runs the item's Action with
 * that pending action and dismisses the menu. MenuDialog.populateMenu creates one listener per
 * button, passing the item's Action and its target screen.
 */
package com.lormeno.twintv.ui.dialogs;

import android.view.View;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.HMultiPane;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui2.dialogs.PopupBase;

/**
 * Click listener for a menu item of the MenuDialog.
 */
final class MenuItemClickListener implements View.OnClickListener {
	final MenuDialog menu;
	final MenuItem2 item;
	final MenuGroup section;
	/**
	 * Holds the item's Action, which is run on click.
	 */
	final Action catalog;

	MenuItemClickListener(MenuDialog menu, MenuItem2 item, MenuGroup section,
			Action catalog) {
		this.menu = menu;
		this.item = item;
		this.section = section;
		this.catalog = catalog;

	}

	@Override
	public void onClick(View v) {
		MenuDialog.selectedMenuId = item.getId();

		// The open broadcast is skipped when the tap targets the kind of screen already showing: a
		// playback screen inside Player, or a THMultiPane screen inside HMultiPane.
		boolean isPlayer = (AppHelper.getActivity() instanceof Player)
				&& "TPlaybackScrn".equals(section.getTemplate());
		boolean isCurrentItem = (AppHelper.getActivity() instanceof HMultiPane)
				&& section.getTemplate().equals("THMultiPane");
		boolean sendBroadcast = !(isPlayer || isCurrentItem);
		if (sendBroadcast) {
			TwinTVBaseActivity.sendOpenBroadcast(menu.getContext());
		}
		// Sent on every click, whichever way the check above went.
		AbstractSettingsActivity.sendDestroyedBroadcast(menu.getContext());

		// send pending action event so it is logged properly
		MenuDialog.setPendingAction(new ActionEvent(EventCategory.ui, item.getName()));
		
		// The pending action set just above is read back from PopupBase and passed on with the
		// clicked view and the flag true.
		catalog.executeWithFlag(null, PopupBase.pendingAction, v,
				true);
		menu.dismiss();
	}
}
