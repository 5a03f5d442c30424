package com.lormeno.twintv.application2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ItemType;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.adapter.FilteredAdapter;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui2.views.items.ItemView;

import java.util.Map;

/**
 * Media screen (TMediaScrn): the items of the current catalog, such as a VOD catalog, in a grid
 * of item tiles. A tile runs the screen's action for its item.
 */
public class MatrixScreen extends TwinTVBaseActivity implements ViewFactory {

	private static AppContext currentScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		loadStylesheet("css/screens/mediaScreen.css");
		loadPageData();
		super.onCreate(savedInstanceState);

		if (AppHelper.isViewHandlerNotCreated()) {
			AppHelper.restartApp();
			return;
		}

		currentScreen = takePendingAction(getIntent(), currentScreen);
		if (currentScreen == null) {
			AppHelper.restartApp();
			return;
		}

		setContentView(R.layout.screen_generic);
		ViewStub stub = (ViewStub) findViewById(R.id.page_titlebarstyleholder);
		if (currentScreen.getPage().getScreenConfiguration() != null) {
			stub.setLayoutResource(currentScreen.getPage().getScreenConfiguration().getTitleBarStyle().getLayoutId());
		} else {
			stub.setLayoutResource(R.layout.titlebarstyle_title);
		}
		stub.inflate();

		ViewGroup contentView = (ViewGroup) findViewById(R.id.content);
		// An action on a selected catalog (a node's tile) opens that catalog's items, one level
		// below the catalog it was selected in.
		if (currentScreen.getAction() != null && currentScreen.getAction().getSource() == ItemType.CATALOG && currentScreen.getItem() instanceof Catalog) {
			currentScreen = new AppContext(currentScreen.getScreen(), (Catalog) currentScreen.getItem(), currentScreen);
		}
		contentView.addView(createView(null, currentScreen, currentScreen.getCatalog(), ItemLevel.LEVEL1CATALOG, null, contentView));

		styleTitleViews();
	}

	@Override
	protected final void refreshContent() {
		TextView title = (TextView) findViewById(R.id.page_title);
		if (title != null) {
			title.setText(buildTitle(true));
		}
	}

	@Override
	public final AppContext getCurrentScreen() {
		return currentScreen;
	}

	/** A node's screen gives the screen below it back its own context. */
	@Override
	public void finish() {
		if (currentScreen != null && currentScreen.getParent() != null) {
			currentScreen = currentScreen.getParent();
		}
		super.finish();
	}

	/**
	 * LEVEL1CATALOG builds the grid over the catalog, LEVEL2ITEM one tile. Other levels return
	 * null.
	 */
	@Override
	public final View createView(View convertView, AppContext appContext, ContentItem2 contentItem2, ItemLevel level, Map map, ViewGroup viewgroup) {
		View resultView = null;
		switch (level) {
		case LEVEL1CATALOG:
			GridView grid = new GridView(this);
			grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			grid.setNumColumns(GridView.AUTO_FIT);
			grid.setColumnWidth(DisplayUtils.dpToPx(150));
			grid.setHorizontalSpacing(DisplayUtils.dpToPx(8));
			grid.setVerticalSpacing(DisplayUtils.dpToPx(8));
			grid.setAdapter(new MatrixAdapter(this, appContext, (Catalog) contentItem2));
			resultView = grid;
			break;
		case LEVEL2ITEM:
			resultView = new ItemView(this, null);
			resultView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(200)));
			((ItemView) resultView).bind(appContext, contentItem2, ItemLevel.LEVEL2ITEM, 0, true);
			((ItemView) resultView).clearGroup(viewgroup);
			break;
		default:
			break;
		}
		return resultView;
	}

	/**
	 * The catalog's items, filtered by the session; each tile gets its own context carrying the
	 * item's index in the catalog.
	 */
	private static final class MatrixAdapter extends FilteredAdapter {
		private final ViewFactory factory;
		private final AppContext state;

		MatrixAdapter(ViewFactory factory, AppContext state, Catalog catalog) {
			super(catalog);
			this.factory = factory;
			this.state = state;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppContext itemContext = new AppContext(state, true);
			itemContext.setPosition(getCatalogIndex(position));
			return factory.createView(convertView, itemContext, getContentItem(position), ItemLevel.LEVEL2ITEM, null, parent);
		}
	}
}
