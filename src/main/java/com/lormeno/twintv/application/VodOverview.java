package com.lormeno.twintv.application;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.ui.views.components.MyListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VodOverview extends TwinTVBaseActivity {

	TextView titleView;
	MyListView listView;
	/**
	 * This is not static, so on a fresh instance takePendingAction always receives null here.
	 */
	AppContext browseState;
	int selectedIndex;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vodoverview);

		// load data
		Bundle bundle = getIntent().getExtras();
		int actionCtr = bundle.getInt("actionCtr");
		browseState = takePendingAction(getIntent(), browseState);

		// without nested asset groups the focus comes from the child position
		boolean hasNoAssetGroups = true;
		Catalog o1 = browseState.getCatalog();

		for (ContentItem2 o2 : (List<ContentItem2>) o1.loadItems()) {
			if (o2 instanceof Catalog) {
				hasNoAssetGroups = false;
			}

		}

		if (hasNoAssetGroups) {
			// A group of assets only is shown as one row, so the selection is the place in it.
			selectedIndex = browseState.getOffset();
		} else {
			selectedIndex = browseState.getRow();
		}

		// title
		String t1 = "";
		List<Catalog> assetGroup = browseState.getPath();
		for (Catalog group : assetGroup) {
			Catalog o2 = group;

			String title = o2.getTitle();
			if (title == null || title.length() <= 0)
				continue;
			if (t1.length() > 0)
				t1 += ": ";
			t1 += title;
		}

		// views
		titleView = (TextView) findViewById(R.id.page_title);
		listView = (MyListView) findViewById(R.id.page_listview);
		listView.setScrollingCacheEnabled(false);

		// title
		titleView.setSelected(true);
		titleView.setText(t1);

		VodLoadTask task = new VodLoadTask(this);
		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// dismiss any dialogs
		if (infoDialog != null) {
			infoDialog.dismiss();
			infoDialog = null;
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected final void refreshContent() {
	}

	@Override
	public final AppContext getCurrentScreen() {
		return browseState;
	}

	/**
	 *
	 * @return VodOverviewAdapter
	 */
	public final com.lormeno.twintv.ui.adapters.AdapterItem createAdapter() {
		Catalog content = browseState.getCatalog();

		List<ContentItem2> children = (List<ContentItem2>) content.loadItems();
		List<Asset> assets = new ArrayList<Asset>();
		List<Catalog> assetGroups = new ArrayList<Catalog>();

		for (Iterator<ContentItem2> i = children.iterator(); i.hasNext();) {
			ContentItem2 mediaobject = i.next();
			if (mediaobject instanceof Asset) {
				assets.add((Asset) mediaobject);
			}
			if (mediaobject instanceof Catalog) {
				assetGroups.add((Catalog) mediaobject);
			}
		}

		boolean hasAssets = false;

		// if there are assets make new assetGroup with assets and insert
		// in the list with assetgroups.
		if (assets.size() > 0) {
			hasAssets = true;
			Catalog assetGroup = new Catalog(assets);
			assetGroups.add(0, assetGroup);
		}

		// hasAssets tells the adapter that index 0 is the group built from loose assets.
		VodOverviewAdapter adapter = new VodOverviewAdapter(this, hasAssets, assetGroups);
		return adapter;
	}

	/**
	 * Creates the list item for an asset group.
	 */
	protected final com.lormeno.twintv.ui.adapters.AdapterItem createVodItem(
			final AppContext item, final Catalog assetGroup) {
		return new com.lormeno.twintv.ui.adapters.VodItem(this, item, assetGroup,
				com.lormeno.twintv.ui.views.items.ViewMode.overview);
	}

}
