package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.adapter.BaseListAdapter;

/**
 * Handles changes between nonempty and empty catalogs.
 */
	final class VListCatalogEmptyRunnable
		implements Runnable
	{

	  /**
	   * Initializes a new instance of VListCatalogEmptyRunnable.
	   * 
	   * @param cv
	   *          The parent catalog view instance.
	   * @param ecv
	   *          The catalog view whose page shows the empty text.
	   */
	  VListCatalogEmptyRunnable(VListCatalogView cv, VListCatalogView ecv)
	  {
	    catalogView = cv;
	    emptyCatalogView = ecv;
	  }
	  
	  /**
	   * Refreshes the adapter data and updates the empty text on the UI thread.
	   */
		@Override
		public final void run()
		{
			// Without an adapter nothing is refreshed and the empty text is left as it is.
			if (catalogView.getAdapter() != null)
			{
				((BaseListAdapter) catalogView.getAdapter()).notifyDataSetChanged();

				// The empty text update runs through the activity on the UI thread, after the data
				// change notification.
				AppHelper.getActivity().runOnUiThread(new VListCatalogEmptyTextRunnable(this));
			}
		}
		
		/**
		 * Parent catalog view instance.
		 */
		final VListCatalogView catalogView;

		/**
		 * Catalog view whose page shows the empty text.
		 */
		final VListCatalogView emptyCatalogView;
	}
