package com.lormeno.twintv.ui2.views.items;

import android.graphics.Rect;
import android.view.View;

/**
 * Runnable containing the logic for the rotating flipping catalogs.
 */
final class FlippingCatalogRotator
	implements Runnable
{

	/**
	 * Initializes a new instance of FlippingCatalogRotator.
	 * 
	 * @param cv
	 *          The parent promotion catalog view instance.
	 */
	FlippingCatalogRotator(PromotionCatalogView cv)
	{
		catalogView = cv;
	}

	/**
	 * Pauses the rotation of the parent catalog.
	 */
	public final void pause()
	{
		paused = true;
	}

	/**
	 * Removes the pause from the rotation of the parent catalog.
	 */
	public final void resume()
	{
		paused = false;
	}

	/**
	 * Starts new item rotation from the parent catalog.
	 */
	@Override
	public final void run()
	{
	  // Flip the next visible flipping catalog that has more than one item.
		for (int i = 0; i < catalogView.itemViews.size(); i++)
		{
			// Starts after the current selection and wraps: with 4 views and selectedIndex 2 it
			// checks 3, 0, 1, then 2.
			int	newSelIndex = (catalogView.selectedIndex + i + 1) % catalogView.itemViews.size();
			View subView = (View) catalogView.itemViews.get(newSelIndex);
			if (subView instanceof FlippingCatalogView)
			{
				Rect visibleRect = new Rect();
				catalogView.getHitRect(visibleRect);
				// The rect is only scratch space; the result is true if any part of the sub view
				// is visible.
				boolean subVisible = subView.getLocalVisibleRect(visibleRect);

				if (((FlippingCatalogView) subView).getCatalog().loadItems().size() > 1 && subVisible)
				{
					try
					{
						// When paused, return without rescheduling; resume only clears the flag
						// and does not restart the rotation.
						if (paused)
							return;
						
						((FlippingCatalogView) subView).flip();
						catalogView.selectedIndex = newSelIndex;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					break;
				}
			}
		}

		// Reschedules even when nothing was flipped or flip threw.
		if (!paused)
			catalogView.scheduleAutoScroll(3000);
	}

	/**
	 * True if the rotation is currently paused; false otherwise.
	 */
	private boolean paused;
	
	/**
	 * Reference to the parent promotion catalog view instance.
	 */
	final PromotionCatalogView catalogView;
}
