package com.lormeno.twintv.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of several adapters in a row, each a section (for the start-over list a day's
 * header and then its events). Sections are added first, then build() starts following their
 * changes. Positions are counted over all sections.
 */
public final class ProgramListAdapter extends BaseAdapter implements SectionIndexer {

	private final List sections = new ArrayList();
	private final DataSetObserver observer = new SectionObserver();

	public final void addSection(ListAdapter section) {
		sections.add(section);
	}

	public final void build() {
		for (int i = 0; i < sections.size(); i++)
			((ListAdapter) sections.get(i)).registerDataSetObserver(observer);
	}

	/**
	 * The section holding the list position, or null past the last row.
	 */
	public final ListAdapter getAdapterAt(int position) {
		int section = getSectionForPosition(position);
		return section < 0 ? null : (ListAdapter) sections.get(section);
	}

	@Override
	public int getPositionForSection(int section) {
		int position = 0;
		for (int i = 0; i < section && i < sections.size(); i++)
			position += ((ListAdapter) sections.get(i)).getCount();
		return position;
	}

	/**
	 * -1 for a position past the last row.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < sections.size(); i++) {
			int count = ((ListAdapter) sections.get(i)).getCount();
			if (position < count)
				return i;
			position -= count;
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getCount() {
		return getPositionForSection(sections.size());
	}

	@Override
	public Object getItem(int position) {
		int section = getSectionForPosition(position);
		return ((ListAdapter) sections.get(section)).getItem(position - getPositionForSection(section));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int section = getSectionForPosition(position);
		return ((ListAdapter) sections.get(section)).isEnabled(position - getPositionForSection(section));
	}

	/**
	 * Each section has its own range of view types, so rows are only recycled within a section.
	 */
	@Override
	public int getViewTypeCount() {
		return Math.max(getTypeOffset(sections.size()), 1);
	}

	@Override
	public int getItemViewType(int position) {
		int section = getSectionForPosition(position);
		return getTypeOffset(section) + ((ListAdapter) sections.get(section)).getItemViewType(position - getPositionForSection(section));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		return ((ListAdapter) sections.get(section)).getView(position - getPositionForSection(section), convertView, parent);
	}

	private int getTypeOffset(int section) {
		int offset = 0;
		for (int i = 0; i < section; i++)
			offset += ((ListAdapter) sections.get(i)).getViewTypeCount();
		return offset;
	}

	/**
	 * A section changed: the rows are counted again by whoever shows the list.
	 */
	private final class SectionObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}
}
