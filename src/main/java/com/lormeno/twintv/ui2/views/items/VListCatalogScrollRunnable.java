package com.lormeno.twintv.ui2.views.items;

/**
 * Handles the scroll action.
 */
final class VListCatalogScrollRunnable
	implements Runnable
{

  /**
   * Initializes a new instance of a VListCatalogScrollRunnable.
   * 
   * @param cv
   *          The parent catalog view for which this instance handles the scroll actions.
   * @param hval
   *          Distance to scroll.
   * @param vval
   *          Duration of the scroll in milliseconds.
   */
	VListCatalogScrollRunnable(VListCatalogView cv, int hval, int vval)
	{
		catalogView = cv;
		dx = hval;
		dy = vval;
	}

	/**
	 * Executes the scroll action.
	 */
	@Override
	public final void run()
	{
		// Run the pending action once the scroll duration has passed.
		catalogView.smoothScrollBy(dx, dy);
		// Removing first keeps at most one pending action queued; each scroll pushes it back, e.g.
		// dy 300 runs it 300 ms after the last scroll.
		catalogView.removeCallbacks(catalogView.pendingAction);
		catalogView.postDelayed(catalogView.pendingAction, dy);
	}

	/**
	 * Distance to scroll.
	 */
	final int dx;
	
	/**
	 * Duration of the scroll in milliseconds.
	 */
	final int dy;

	/**
	 * Reference to the parent catalog view instance.
	 */
	final VListCatalogView catalogView;
}
