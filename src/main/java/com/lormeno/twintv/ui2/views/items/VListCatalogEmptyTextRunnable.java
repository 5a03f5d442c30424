package com.lormeno.twintv.ui2.views.items;

import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * Handles changes between nonempty and empty filtered catalogs.
 */
final class VListCatalogEmptyTextRunnable
	implements Runnable
{
	
	/**
	 * Initializes a new instance of VListCatalogEmptyTextRunnable.
	 * 
	 * @param r
	 *          Reference to the parent VListCatalogEmptyRunnable instance.
	 */
	VListCatalogEmptyTextRunnable(VListCatalogEmptyRunnable r)
	{
		parentRunnable = r;
	}

	/**
	 * Shows the empty text when the filtered catalog is empty, and hides it otherwise.
	 */
	@Override
	public void run()
	{
		// Without a session the empty text is left unchanged.
		if (HandlerRegistry.getInstance().getSession() != null)
		{
			// The empty text lives two levels above the catalog view; a layout without it skips
			// the update.
			TextView emptyText = (TextView) ((View) parentRunnable.emptyCatalogView.getParent().getParent()).findViewById(R.id.page_emptycatalog);
			// emptyCatalogView must have an adapter here whenever the text view exists.
			if (emptyText != null && parentRunnable.emptyCatalogView.getAdapter().getCount() == 0)
			{
				emptyText.setText(Application.getString(TextKey.filterEmpty));
				emptyText.setVisibility(View.VISIBLE);
			}
			else if (emptyText != null)
			{
				emptyText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reference to the parent VListCatalogEmptyRunnable instance.
	 */
	final VListCatalogEmptyRunnable parentRunnable;
}
