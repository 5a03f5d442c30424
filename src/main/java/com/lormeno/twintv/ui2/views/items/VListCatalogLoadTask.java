package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui.adapter.BaseListAdapter;

/**
	 * Background task to load the catalog adapter.
	 */
	final class VListCatalogLoadTask extends BackgroundTask
	{

	  /**
	   * Initializes a new instance of VListCatalogLoadTask.
	   * 
	   * @param cv
	   *          The parent catalog view instance.
	   */
	  VListCatalogLoadTask(VListCatalogView cv)
		{
			catalogView = cv;
		}
		
		/**
		 * Creates the adapter for the catalog view in a background task.
		 * 
		 * @param params
		 *          Variable number of parameters for the background execution task. Will be ignored.
		 * 
		 * @return The created adapter for the parent catalog view instance.
		 */
		@Override
		protected final Object doInBackground(Object[] params)
		{
			// Adapter creation happens here, in the background step; setAdapter waits for
			// onPostExecute.
			return catalogView.createAdapter();
		}

		/**
		 * Completes the loading of the adapter, and restores the position of the catalog view instance, if necessary.
		 * 
		 * @param result
		 *          The result of the background execution task, i.e. the created adapter for the parent catalog view instance.
		 */
		@Override
		protected final void onPostExecute(Object result)
		{
			BaseListAdapter a = (BaseListAdapter) result;
			catalogView.setAdapter(a);
			// A negative initialPosition means there is no selection to restore.
			if (catalogView.initialPosition >= 0)
				catalogView.setSelection(catalogView.initialPosition);
			// Runs after setSelection, so a saved state overrides the initial position.
			if (catalogView.savedState != null) {
				catalogView.onRestoreInstanceState(catalogView.savedState);
				catalogView.savedState = null;
			}
		}

		/**
		   * Reference to the parent catalog view instance.
		   */
		final VListCatalogView catalogView;
	}
