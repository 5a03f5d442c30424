package com.lormeno.twintv.ui2.views.items;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Implements the auto scroll timer for the promotion catalogs. During two seconds the content is scrolled back
 * towards the top; when finished, the next auto scroll is scheduled after 3 seconds.
 */
final class PromotionAutoScrollTimer extends CountDownTimer
{
  
  /**
	 * Initializes a new instance of PromotionAutoScrollTimer.
	 * 
	 * @param catalog_view
	 *            The parent promotion catalog view instance.
	 */
	PromotionAutoScrollTimer(PromotionCatalogView catalog_view)
	{
		// A 2000 ms run with a tick every 10 ms; onTick divides by the same 2000, so both must
		// change together.
		super(2000, 10);
		
		catalogView = catalog_view;
	}
  
	/**
	 * Handles a step in the auto scroll timer. This method is called repeatedly, until the scroll timer is finished.
	 * 
	 * @param millisUntilFinished
	 *            The number of milliseconds left until the timer is finished.
	 */
	@Override
	public final void onTick(long millisUntilFinished)
	{
		if (catalogView.getVisibility() != View.VISIBLE)
			catalogView.setVisibility(View.VISIBLE);

		// No content child yet, so there is nothing to scroll this tick.
		if (catalogView.getChildAt(0) == null)
			return;
		
		// Maximum scroll offset, e.g. 1000 - 400 = 600; with 500 ms left the offset is 150.
		int h = catalogView.getChildAt(0).getHeight() - catalogView.getHeight();
		if (h > 0)
		{
			PromotionCatalogView.onContentScrollable();
		}

		// Calculate the scroll position based on the remaining time until the timer is finished. 
		catalogView.scrollTo(0, (int) (h * millisUntilFinished / 2000));
	}

	/**
	 * Handles the finish of the auto scroll timer.
	 */
	@Override
	public final void onFinish()
	{
		// The last tick rarely lands on 0 ms, so snap to the top before the next run is scheduled
		// 3 s later.
		catalogView.scrollTo(0, 0);
		catalogView.scheduleAutoScroll(3000);
	}

	/**
   * Reference to the parent promotion catalog view instance.
   */
	final PromotionCatalogView catalogView;
}
