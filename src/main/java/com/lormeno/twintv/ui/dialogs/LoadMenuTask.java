/*
 * Builds the visible item list for one MenuDialog. It takes the items of the dialog's menu group,
 * or an empty list when the dialog has no AppContext, and removes entries that fail the content or
 * entitlement checks. It then selects the current item, hands the list to populateMenu, and marks
 * the dialog loaded in onPostExecute. MenuDialog.reloadMenu starts it.
 */
package com.lormeno.twintv.ui.dialogs;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.licensing.Entitlements;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class LoadMenuTask extends BackgroundTask {

	final MenuDialog dialog;
	
	LoadMenuTask(MenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		long time = System.currentTimeMillis();
		List menuItems = null;
		if (dialog.channelSelection == null) {
			menuItems = new ArrayList();
		} else {
			menuItems = dialog.channelSelection.getMenuGroup().getMenuItems();
		}
		// Remove disabled items
		Iterator i;
		Entitlements en = HandlerRegistry.getInstance().getLicensingHandlers()[0];
		// Iterator.remove drops entries during the walk. A visible catalog with zero items, or any
		// entitlement result other than ok, removes the item.
		for (i = menuItems.iterator(); i.hasNext();) {
			MenuItem2 mi = (MenuItem2) i.next();
			final Action action = mi.getAction();
			Catalog c = action.getContent();
			if (c != null) {
				en.isEntitled(c.getDataSource());
				// remove visible catalogs without items and items that are not entitled
				if (c.loadItems().size() == 0 && c.isVisible()
						|| en.isEntitled(c.getDataSource()) != EntitlementResult.ok) {
					i.remove();
				}
			} else {
				// Without a catalog only settings items stay
				if (!mi.getName().toString().toLowerCase().contains("settings")) {
					i.remove();
				}
			}
		}

		// The selection is settled before populateMenu so the matching button is drawn selected.
		MenuDialog.selectCurrentItem(menuItems);
		dialog.populateMenu(menuItems);

		StringBuilder sb = new StringBuilder(
				"<<< Menu.initializeOLD STARTUP ttook ");
		sb.append((System.currentTimeMillis() - time));
		sb.append(" ms.");
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// loaded turns true only after doInBackground has finished, which is what isLoaded
		// reports.
		dialog.loaded = true;
	}
}
