/*
 * Logs out the first household handler and calls the static reset of every handler class the
 * registry has instantiated. It then clears the menu selections and drops the shared registry, so
 * the next getInstance builds a new one.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.views.components.PersistentMenu;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

final class LogoutTask implements Runnable {

	LogoutTask() {

	}

	@Override
	public final void run() {
		// Only the first household handler logs out, when one exists (none before the view
		// handler is created); if it fails, the reset still continues.
		if (HandlerRegistry.instance != null) {
			try {
				if (HandlerRegistry.instance.getHouseholdHandlers()[0] != null)
					HandlerRegistry.instance.getHouseholdHandlers()[0].logout();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Iterator it = HandlerRegistry.registeredNames.iterator();
			while(it.hasNext()) {
				try {
					// Each reset is looked up by reflection and invoked with no receiver; a class
					// without a static reset is skipped once its exception is printed.
					Class.forName("com.lormeno.twintv.data2.handlers." + it.next()).getMethod("reset").invoke(null);
				}catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			HandlerRegistry.registeredNames.clear();
			MenuDialog.resetSelection();
			PersistentMenu.clearSelection();
			HandlerRegistry.instance = null;
		}
	}

}
