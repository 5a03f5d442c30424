/*
 * Shows a web page for a content item. On creation the screen model is taken from the launching
 * intent. The item's first sub-item name is loaded as a URL into the web view, and the item's
 * title is shown above it. Without a view handler or a model the app is restarted instead.
 */
package com.lormeno.twintv.application2;

import android.os.Bundle;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.entities.PlatformInfo;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui2.views.components.MyWebView;

public class HtmlScreen extends TwinTVBaseActivity {
	/**
	 * Static, so all instances share one model, and the previous value is handed back into
	 * takePendingAction.
	 */
	private static AppContext screenModel;
	private ContentItem3 page;

	@Override
	public final AppContext getCurrentScreen() {
		return screenModel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		loadPageData();
		super.onCreate(savedInstanceState);
		if (AppHelper.isViewHandlerNotCreated()) {
			AppHelper.restartApp();
		} else {
			screenModel = takePendingAction(getIntent(), screenModel);
			if (screenModel != null) {
				setContentView(R.layout.screen_html);
				page = (ContentItem3) screenModel.getItem();
				MyWebView view = (MyWebView) findViewById(R.id.webview);
				// The first sub-item must be a PlatformInfo whose name holds the URL to load.
				view.loadUrl(((PlatformInfo) page.getSubItems().get(0)).getName());
				CharSequence pageTitle = page.getTitle();
				TextView tv = (TextView) findViewById(R.id.page_title);
				tv.setSelected(true);
				tv.setText(pageTitle);
				super.styleTitleViews();
			} else {
				AppHelper.restartApp();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected final void refreshContent() {
		// do nothing
	}


	@Override
	public final void styleTitleViews() {
		super.styleTitleViews();
	}

	@Override
	public void onBackPressed() {
		// The model's back handling runs before the base class finishes the activity.
		screenModel.handleBack();
		super.onBackPressed();
	}
}
