package com.lormeno.twintv.ui2.views.items;

/**
 * Requests a new layout of the catalog view.
 */
final class VListCatalogLayoutRunnable
	implements Runnable
{

	/**
	 * Initializes a new instance of VListCatalogLayoutRunnable.
	 * 
	 * @param cv
	 *          The parent catalog view instance.
	 */
	VListCatalogLayoutRunnable(VListCatalogView cv)
	{
		catalogView = cv;
	}

	/**
	 * Handles the layout request.
	 */
	@Override
	public final void run()
	{
		// Lets the layout request be posted or delayed as a Runnable instead of run immediately.
		catalogView.requestLayout();
	}

	/**
	 * Reference to the parent catalog view instance.
	 */
	final VListCatalogView catalogView;
}
