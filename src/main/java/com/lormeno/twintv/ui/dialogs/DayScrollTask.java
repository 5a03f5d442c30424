/*
 * Runnable posted to the list after channel content changes; it rereads the days-offset preference
 * and rebuilds the dialog showing today.
 */
package com.lormeno.twintv.ui.dialogs;

import com.lormeno.twintv.data.utils.Preferences;

final class DayScrollTask implements Runnable
{
	final StartOverDialog dialog;

	DayScrollTask(final StartOverDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void run()
	{
		final int podOffset=Integer.parseInt(Preferences.getString("epg.days.offset", "0"));
		dialog.showDay(-podOffset,true);
	}
}
