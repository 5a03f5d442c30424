package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.ui.adapter.BaseListAdapter;

/**
 * Notifies that the adapter data has changed.
 */
final class VListCatalogNotifyDataRunnable
	implements Runnable
{

	/**
	 * Initializes a new instance of VListCatalogNotifyDataRunnable.
	 * 
	 * @param cv
	 *          The parent catalog view instance.
	 */
	VListCatalogNotifyDataRunnable(VListCatalogView cv)
	{
		catalogView = cv;
	}

	/**
	 * Updates the data from the catalog adapter.
	 */
	@Override
	public final void run()
	{
		// The adapter is null until the load task sets it; it must be a BaseListAdapter for the
		// cast.
		if (catalogView.getAdapter() != null) {
			((BaseListAdapter) catalogView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Reference to the parent catalog view instance.
	 */
	final VListCatalogView catalogView;
}
