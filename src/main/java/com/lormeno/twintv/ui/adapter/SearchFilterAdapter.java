package com.lormeno.twintv.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.lormeno.twintv.data.entities.ContentItem2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows only the rows of the wrapped adapter whose item title contains the filter text, ignoring
 * case. A null or empty filter shows every row.
 */
public final class SearchFilterAdapter extends AdapterWrapper {

	private final String filter;
	/**
	 * Positions in the wrapped adapter of the rows shown, in order.
	 */
	private final List positions = new ArrayList();

	public SearchFilterAdapter(Adapter adapter, String filter) {
		super(adapter);
		this.filter = filter == null ? null : filter.toLowerCase(Locale.getDefault());
		buildPositions();
	}

	private void buildPositions() {
		positions.clear();
		for (int i = 0; i < getAdapter().getCount(); i++) {
			ContentItem2 item = (ContentItem2) getAdapter().getItem(i);
			if (filter == null || filter.length() == 0 || (item != null && item.getTitle() != null
					&& item.getTitle().toString().toLowerCase(Locale.getDefault()).contains(filter))) {
				positions.add(Integer.valueOf(i));
			}
		}
	}

	@Override
	public int getCount() {
		return positions.size();
	}

	@Override
	protected ContentItem2 getContentItem(int position) {
		return (ContentItem2) getAdapter().getItem(((Integer) positions.get(position)).intValue());
	}

	@Override
	public int getViewTypeCount() {
		return getAdapter().getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return getAdapter().getItemViewType(((Integer) positions.get(position)).intValue());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getAdapter().getView(((Integer) positions.get(position)).intValue(), convertView, parent);
	}

	@Override
	public void notifyDataSetChanged() {
		// The wrapped adapter changed: the rows shown are chosen again before observers are told.
		buildPositions();
		super.notifyDataSetChanged();
	}
}
