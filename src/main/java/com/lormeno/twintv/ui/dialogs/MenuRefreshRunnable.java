/*
 * Posted by MenuDialog.onNotification to the main handler; clears the shared selection and the
 * enabled cache, then rebuilds the dialog through the same path its constructor uses.
 */
package com.lormeno.twintv.ui.dialogs;

final class MenuRefreshRunnable implements Runnable {
	final MenuDialog dialog;
	
	MenuRefreshRunnable(MenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		MenuDialog.resetSelection();
		if (MenuDialog.initialized) {
			dialog.reloadMenu();
		} else {
			dialog.loadMenuItems();
		}
	}
}
