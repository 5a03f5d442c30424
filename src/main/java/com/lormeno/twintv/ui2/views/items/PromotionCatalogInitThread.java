package com.lormeno.twintv.ui2.views.items;

/**
 * Thread that hands the first showing of a promotion catalog back to the view's UI thread, where
 * the auto scroller runs.
 */
final class PromotionCatalogInitThread
	extends Thread
{

	/**
	 * Initializes a new instance of PromotionCatalogInitThread.
	 * 
	 * @param cv
	 *          The parent promotion catalog view instance.
	 */
	PromotionCatalogInitThread(PromotionCatalogView cv)
	{
		catalogView = cv;
	}

	@Override
	public final void run()
	{
		catalogView.post(new PromotionCatalogRunnable(catalogView));
	}

	/**
	 * Reference to the parent promotion catalog view instance.
	 */
	final PromotionCatalogView catalogView;
}
