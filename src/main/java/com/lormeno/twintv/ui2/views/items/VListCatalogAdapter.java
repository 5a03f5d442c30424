package com.lormeno.twintv.ui2.views.items;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.ui.adapter.FilteredAdapter;

	/**
	 * Adapter for the VListCatalogView.
	 */
	final class VListCatalogAdapter extends FilteredAdapter
	{

	  /**
	   * Initializes a new instance of VListCatalogAdapter.
	   * 
	   * @param s
	   *          Reference to the parent catalog view instance.
	   * @param c
	   *          The catalog from which to get the items for this catalog view instance.
	   */
	  VListCatalogAdapter(VListCatalogView s, Catalog c)
		{
		  super(c);
			catalogView = s;
		}

		/**
		 * Gets the view for the requested item position.
		 * 
		 * @param position
		 *          Position of the catalog item to create a view for.
		 * @param convertView
		 *          The recycled view.
		 * @param parent
		 *          The parent view group.
		 * 
		 * @return The item view for the given position.
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			
		  ContentItem2 ci = getContentItem(position);

			// A new AppContext per view, so each one carries its own catalog index instead of
			// sharing the catalog view's context.
			AppContext appcontext = new AppContext(catalogView.request, true);
			appcontext.setPosition(getCatalogIndex(position));

			// convertView is passed on so the factory can reuse a recycled view.
			return catalogView.itemFactory.createView(convertView, appcontext, ci, catalogView.listener, null, parent);
		}
		
		/**
		 * Reference to the parent catalog view instance. 
		 */
		final VListCatalogView catalogView;
	}
