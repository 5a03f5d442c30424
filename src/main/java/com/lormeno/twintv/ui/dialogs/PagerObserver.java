package com.lormeno.twintv.ui.dialogs;

import android.database.DataSetObserver;

/**
 * When the events of a day arrive, the start-over list is scrolled to the selected day again and
 * its empty view brought up to date.
 */
final class PagerObserver extends DataSetObserver
{
	final StartOverDialog dialog;

	PagerObserver(final StartOverDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onChanged()
	{
		dialog.scrollToSelectedDay();
	}
}
