/*
 * Decides, inside doInBackground, whether each menu item of every menu group in the session config
 * should be shown, storing the answer in PersistentMenu.visibilityMap and, for shown items, a
 * drawable in PersistentMenu.iconCache. Items already in the map are skipped, so a repeated run
 * only evaluates items it has not seen. Entitlement to a catalog's data source is asked of the
 * first licensing handler from HandlerRegistry, and the elapsed milliseconds are measured from the
 * start of the method.
 */
package com.lormeno.twintv.ui.views.components;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.licensing.Entitlements;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui.dialogs.MenuDialog;

import java.util.Iterator;

final class MenuInitTask extends BackgroundTask {
    // Works out which menu items are visible and caches the icons of the visible ones.
    @Override
    protected final Object doInBackground(Object[] params) {
        long startTime = System.currentTimeMillis();
        // Only index 0 is consulted, so the handler array must hold at least one element or this
        // line throws.
        Entitlements entitlements = HandlerRegistry.getInstance().getLicensingHandlers()[0];
        Iterator groupIterator = Session.getInstance().getConfig().getMenuGroups().iterator();
        while (groupIterator.hasNext()) {
            Iterator itemIterator = ((MenuGroup) groupIterator.next()).getMenuItems().iterator();
            while (itemIterator.hasNext()) {
                MenuItem2 menuItem = (MenuItem2) itemIterator.next();
                // A null lookup means the item was never evaluated; an item already mapped to true
                // or false keeps its earlier result and icon.
                if (PersistentMenu.visibilityMap.get(menuItem) == null) {
                    boolean visible;
                    Catalog catalog = menuItem.getAction().getContent();
                    if (catalog != null) {
                        boolean entitled;
                        // A catalog with no data source counts as entitled; otherwise only
                        // EntitlementResult.ok counts, and any other result hides the item.
                        if ((catalog.getDataSource() == null) || (entitlements.isEntitled(catalog.getDataSource()) == EntitlementResult.ok)) {
                            entitled = true;
                        } else {
                            entitled = false;
                        }
                        // An entitled catalog shows when it is not marked visible, or when
                        // loadItems returns at least one item, so a visible but empty catalog is
                        // hidden; short-circuiting means loadItems only runs for entitled, visible
                        // catalogs.
                        if ((entitled) && ((!catalog.isVisible()) || (catalog.loadItems().size() > 0))) {
                            visible = true;
                        } else {
                            visible = false;
                        }
                    } else if (menuItem.getId().toLowerCase().contains("settings")) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                    // False is stored too, so hidden items are not evaluated again on the next
                    // run.
                    PersistentMenu.visibilityMap.put(menuItem, Boolean.valueOf(visible));
                    if (visible) {
                        // Icons are built only for shown items, so hidden items have no entry in
                        // iconCache.
                        PersistentMenu.iconCache.put(menuItem, MenuDialog.createItemDrawable(menuItem));
                    }
                }
            }
        }
        StringBuilder message = new StringBuilder("<<< Menu.initialize STARTUP ttook ");
        message.append(System.currentTimeMillis() - startTime);
        message.append(" ms.");
        return null;
    }
}
