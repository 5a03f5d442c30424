/*
 * Fills MenuDialog.enabledCache with a Boolean for every item of every menu group in the session
 * config, and stores a state icon in MenuDialog.iconCache for each enabled item.
 * MenuDialog.initialize starts it. MenuDialog.loadMenuItems and populateMenu later read these two
 * maps, so an item not yet cached is kept in the menu and has no cached icon.
 */
package com.lormeno.twintv.ui.dialogs;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.licensing.Entitlements;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

import java.util.Iterator;
import java.util.List;

final class LoadMenuStateTask extends BackgroundTask {
	@Override
    protected Object doInBackground(Object... params) {
		long time = System.currentTimeMillis();
		Iterator iterator, secondIterator;
		List menuItems;
		// Only the first licensing handler decides entitlement for every item.
		Entitlements e = HandlerRegistry.getInstance().getLicensingHandlers()[0];
		for (iterator = Session.getInstance().getConfig().getMenuGroups().iterator(); iterator
				.hasNext();) {
			MenuGroup group = (MenuGroup) iterator.next();
			menuItems = group.getMenuItems();
			for (secondIterator = menuItems.iterator(); secondIterator.hasNext();) {
				final MenuItem2 mi = (MenuItem2) secondIterator.next();
				// Items already in the cache are skipped, so a result stays until
				// MenuDialog.resetSelection clears the map.
				if (MenuDialog.enabledCache.get(mi) == null) {
					// not looked up, compute entitlement value
					boolean isItemEnabled = false;
					final Action action = mi.getAction();
					Catalog c = action
							.getContent();
					if (c != null) {
						// determine if the item is enabled
						boolean isEntitlementOK = true;
						// A catalog with no data source counts as entitled. Example: entitled and
						// visible, but loadItems returns 0 items, gives false; an invisible
						// catalog stays enabled whatever its item count.
						if(c.getDataSource() != null) {
							// get the entitlement result
							EntitlementResult result = e.isEntitled(
								c.getDataSource());
							isEntitlementOK = (result == EntitlementResult.ok);
						}
						isItemEnabled = isEntitlementOK;
						if(isItemEnabled && c.isVisible()) {
							if(c.loadItems().size() == 0)
								isItemEnabled = false;
						}
					} else {
						// enabled only if the item name contains "settings"
						isItemEnabled = mi.getName().toString().toLowerCase()
								.contains("settings");
					}
					
					// store entitlement state
					MenuDialog.enabledCache.put(mi, isItemEnabled);
					
					// save icons
					if(isItemEnabled) {
						// createItemDrawable loads both bitmaps synchronously, so the blocking
						// image loads happen inside this task and not when the menu is drawn.
						MenuDialog.iconCache.put(mi, MenuDialog.createItemDrawable(mi));
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder(
				"<<< Menu.initialize STARTUP ttook ");
		sb.append((System.currentTimeMillis() - time));
		sb.append(" ms.");
        return null;
    }
}
