package com.lormeno.twintv.ui2.views.items;

/**
 * Runnable that starts the auto scroller of the promotion catalog view.
 */
final class PromotionCatalogRunnable
	implements Runnable
{

  /**
   * Initializes a new instance of PromotionCatalogRunnable.
   * 
   * @param cv
   *          The parent promotion catalog view instance.
   */
	PromotionCatalogRunnable(PromotionCatalogView cv)
	{
		catalogView = cv;
	}

	/**
	 * Starts the auto scroller.
	 */
	@Override
	public final void run()
	{
		// Lets the start of the auto scroller be posted or delayed as a Runnable.
		catalogView.startPromotionAutoScroller();
	}

	/**
	 * Reference to the parent promotion catalog view instance.
	 */
	final PromotionCatalogView catalogView;
}
