package com.lormeno.twintv.ui.adapter;

import android.database.DataSetObserver;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.DummyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A subclass of BaseListAdapter that filters the underlying catalog based on Session.
 */
public abstract class FilteredAdapter extends BaseListAdapter {
	/**
	 * Positions in the adapter map to catalog indices through this list, in catalog order.
	 */
	protected List visibleIndices;
	boolean filterActive = true;
	Catalog catalog;

	/**
	 * Constructs a filtered adapter.
	 *
	 * @param	aCatalog	The catalog to be wrapped and filtered.
	 */
	public FilteredAdapter(Catalog aCatalog) {
		// A null catalog is swapped for an empty one with no visible items; otherwise the indices
		// are built from the catalog.
		catalog = aCatalog;

		if (catalog == null) {
			catalog = new Catalog(new ArrayList());
			visibleIndices = new ArrayList();
		} else {
			buildIndices();
		}
	}

	/**
	 * Constructs a filtered adapter with the session filter disabled.
	 *
	 * @param	aCatalog	The catalog to be wrapped and filtered.
	 * @param	dummy	A dummy argument to differentiate this constructor from the filtering one.
	 */
	public FilteredAdapter(Catalog aCatalog, byte dummy) {
		catalog = aCatalog;
		// This must be set before buildIndices runs, because the filter flag is read while the
		// indices are built.
		filterActive = false;

		if (catalog == null) {
			catalog = new Catalog(new ArrayList());
			visibleIndices = new ArrayList();
		} else {
			buildIndices();
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);

	}

	/**
	 * Builds the index list of visible items, based on current Session.
	 */
	private void buildIndices() {
		catalog.loadItems();

		// Rules: non-catalog items are always shown. Hidden catalogs are shown only without a
		// session. Visible non-empty catalogs are shown. With a session, a catalog is shown when
		// filtering is off, or when it is allowed and non-empty.
		visibleIndices = new ArrayList();
		int size = catalog.loadItems().size();
		int dummyIndex = -1;
		for (int i = 0; i < size; i++) {
			ContentItem2 item = (ContentItem2) catalog.loadItems().get(i);

			if (!(item instanceof Catalog)
					|| (item instanceof Catalog && !((Catalog) item).isVisible() && HandlerRegistry.getInstance().getSession() == null)
					|| (item instanceof Catalog && ((Catalog) item).isVisible() && ((Catalog) item).loadItems().size() > 0)
					|| (item instanceof Catalog && HandlerRegistry.getInstance().getSession() != null
					&& (!filterActive || (filterActive && HandlerRegistry.getInstance().getSession().passesFilter(item)
					&& ((Catalog) item).loadItems().size() > 0)))) {
				// the first visible catalog starting with a dummy item is only shown when nothing else is
				if (dummyIndex == -1 && item instanceof Catalog && ((Catalog) item).isVisible() && ((Catalog) item).loadItems().size() > 0
						&& ((Catalog) item).loadItems().get(0) instanceof DummyItem) {
					dummyIndex = i;
				} else {
					visibleIndices.add(Integer.valueOf(i));
				}
			}
		}

		if (visibleIndices.size() == 0 && dummyIndex != -1) {
			visibleIndices.add(Integer.valueOf(dummyIndex));
		}
	}

	public final void disableFilter() {
		// This only takes effect at the next notifyDataSetChanged, which rebuilds the indices.
		filterActive = false;
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The count is 0 until the view handler exists, whatever the indices hold.
		if (AppHelper.isViewHandlerNotCreated()) {
			return 0;
		}
		return visibleIndices.size();
	}

	/**
	 * Retrieve the catalog item shown at the given position, or null if there is none.
	 */
	@Override
	protected final ContentItem2 getContentItem(int position) {
		// The index is also checked against the current catalog size, so a catalog that shrank
		// since the last rebuild yields null instead of a wrong item.
		return getCatalogIndex(position) >= 0 && getCatalogIndex(position) < catalog.loadItems().size() ?
                (ContentItem2) catalog.loadItems().get(getCatalogIndex(position)) : null;
	}

	/**
	 * Retrieve the index of the item in the catalog that we are wrapping
	 */
	protected final int getCatalogIndex(int position) {
		// Returns -1 for any position outside the visible list.
		return position >= 0 && position < visibleIndices.size() ? ((Integer) visibleIndices.get(position)).intValue() : -1;
	}

	@Override
	public void notifyDataSetChanged() {
		// Indices are rebuilt before observers are told, so they read the new count.
		buildIndices();
		super.notifyDataSetChanged();
	}

}
