package com.lormeno.twintv.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.ui.views.components.ZWTextView;

/**
 * The header row of one section of a ProgramListAdapter, e.g. a day of the start-over list. It
 * shows only while the section it heads has rows, so a day without events has no header.
 */
public final class SectionHeader extends BaseListAdapter {

	private final Context context;
	private final CharSequence label;
	private final ListAdapter section;

	public SectionHeader(Context context, CharSequence label, ListAdapter section) {
		this.context = context;
		this.label = label;
		this.section = section;
	}

	@Override
	public int getCount() {
		return section.getCount() > 0 ? 1 : 0;
	}

	@Override
	protected ContentItem2 getContentItem(int position) {
		return null;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new ZWTextView(context);
		view.setTextAppearance(context, R.style.popover_item_title);
		// dark, as the list's empty text: the header lies on the list's light background
		view.setTextColor(context.getResources().getColor(R.color.text_dark));
		view.setText(label);
		return view;
	}
}
