package com.lormeno.twintv.ui.adapter;

import android.widget.BaseAdapter;

import com.lormeno.twintv.data.entities.ContentItem2;

/**
 * The base of the app's list adapters: each row shows one content item, which is also the row's
 * item.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	/**
	 * The content item shown at the given position, or null if there is none.
	 */
	protected abstract ContentItem2 getContentItem(int position);

	@Override
	public Object getItem(int position) {
		return getContentItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
