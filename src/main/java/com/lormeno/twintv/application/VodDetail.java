/*
 * Shows the detail list of a VOD item. onCreate restores the shared browse state through
 * takePendingAction and restarts the app when there is none. It then keeps the state's row and
 * offset as focus values, shows the item's title, binds a VodDetailAdapter and selects the focus
 * row. createVodItem builds each row as a VodItem in detail view mode.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.views.components.MyListView;

public class VodDetail extends TwinTVBaseActivity {

	TextView titleView;
	MyListView listView;
	/**
	 * This is static and shared across instances, and it is passed back into takePendingAction.
	 */
	static AppContext browseState;
	int focusIndex;
	int focusOffset;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voddetail);

		// load data
		Bundle bundle = getIntent().getExtras();
		int actionCtr = bundle.getInt("actionCtr");
		browseState = takePendingAction(getIntent(), browseState);
		// This returns before the focus values, title or list are set.
		if (browseState == null) {
			AppHelper.restartApp();
			return;
		}
		focusIndex = browseState.getRow();
		focusOffset = browseState.getOffset();

		CharSequence title = browseState.getItem().getTitle();

		// views
		titleView = (TextView) findViewById(R.id.page_title);
		listView = (MyListView) findViewById(R.id.page_listview);
		listView.setScrollingCacheEnabled(false);

		// data
		titleView.setText(title);
		VodDetailAdapter adapter = new VodDetailAdapter(this);
		listView.setAdapter(adapter);

		// A negative row leaves the list at its default position instead of selecting one.
		if (focusIndex >= 0) {
			listView.setSelection(focusIndex);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected final void refreshContent() {}

	@Override
	public final AppContext getCurrentScreen() {
		return browseState;
	}

	/**
	 * Creates the list item for an asset group.
	 */
	protected final com.lormeno.twintv.ui.adapters.AdapterItem createVodItem(
			final AppContext item, final Catalog assetGroup) {
		return new com.lormeno.twintv.ui.adapters.VodItem(this, item, assetGroup,
				com.lormeno.twintv.ui.views.items.ViewMode.detail);
	}

}
