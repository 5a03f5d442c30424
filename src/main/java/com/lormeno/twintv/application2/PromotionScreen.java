/*
 * Shows a promotion catalog as a PromotionCatalogView and acts as the ViewFactory for its nested
 * views. onCreate builds the top view through createView at LEVEL1CATALOG, binding it with this
 * factory and LEVEL2CATALOG. The flipping views built at that level are bound with LEVEL2HEADER,
 * for which createView builds item views. The static positionStorage map is put into every
 * flipping view's map and applied to those views on pause, outliving any one activity instance.
 */
package com.lormeno.twintv.application2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui2.views.items.FlippingCatalogView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.PromotionCatalogView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PromotionScreen extends TwinTVBaseActivity implements ViewFactory {

	private static AppContext currentScreen;
	private Catalog catalog;
	private PromotionCatalogView catalogView;
	/**
	 * Static and concurrent, so stored positions outlive each instance of this screen; every
	 * FlippingCatalogView gets it under the key positionStorage.
	 */
	private static Map positionStorage = new ConcurrentHashMap();

	@Override
	protected void onResume() {
		super.onResume();
		// Auto scrolling runs only between onResume and onPause, and both depend on onCreate
		// having built catalogView.
		catalogView.startAutoScroll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		catalogView.applyMapToFlippingViews(positionStorage);
		catalogView.stopAutoScroll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		loadStylesheet("css/screens/promotionScreen.css");

		loadPageData();
		super.onCreate(savedInstanceState);
		
		if (AppHelper.isViewHandlerNotCreated()) {
			AppHelper.restartApp();
		} else {
			// The context taken from the intent replaces the static one; when there is none, the
			// app restarts.
			PromotionScreen.currentScreen = takePendingAction(getIntent(), currentScreen);
			if (PromotionScreen.currentScreen == null) {
				AppHelper.restartApp();
			} else {
                setContentView(R.layout.screen_generic);
                // TITLEBARSTYLE has to be set here because it is read back below, cast to Integer,
                // to inflate the title bar stub.
                PromotionScreen.currentScreen.getProperties().put("TITLEBARSTYLE", R.layout.titlebarstyle_logo);
                catalog = (Catalog) PromotionScreen.currentScreen.getItem();
				ViewGroup contentView = (ViewGroup) this.findViewById(R.id.content);
				// The top level goes through this class's own createView, so the catalog view is
				// built the same way as its nested views.
				catalogView = (PromotionCatalogView) createView(
						null, 
						PromotionScreen.currentScreen, 
						catalog, 
						ItemLevel.LEVEL1CATALOG, 
						null, 
						contentView);
				contentView.addView(catalogView);
                ViewStub titlebarstyleHolder = (ViewStub) findViewById(R.id.page_titlebarstyleholder);
                titlebarstyleHolder.setLayoutResource((Integer) PromotionScreen.currentScreen.getProperties().get("TITLEBARSTYLE"));
                titlebarstyleHolder.inflate();

				super.styleTitleViews();
			}
		}
	}

	@Override
	protected final void refreshContent() {
	}

	@Override
	public final AppContext getCurrentScreen() {
		return currentScreen;
	}

	@Override
	public final View createView(View convertView, AppContext appContext, ContentItem2 contentItem2, ItemLevel level, Map map, ViewGroup viewgroup) {
		View resultView = null;
		ItemView itemView;

		// Each level builds one kind of view; levels not handled here return null.
		switch (level) {
		case LEVEL1CATALOG:
			resultView = new PromotionCatalogView(this, null);
			resultView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			((PromotionCatalogView) resultView).bind(
					this,
					appContext,
					contentItem2,
					ItemLevel.LEVEL2CATALOG);
			break;
		case LEVEL2CATALOG:
			resultView = new FlippingCatalogView(this, null);
			resultView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			// A caller's map is reused, otherwise a new one is made, and positionStorage is added
			// so that every flipping view shares the same static map.
			Map flippingMap = (map == null) ? new HashMap() : map;
			flippingMap.put("positionStorage", positionStorage);
			((FlippingCatalogView) resultView).bind(this, appContext, contentItem2, ItemLevel.LEVEL2HEADER, flippingMap);
			((FlippingCatalogView) resultView).clearGroup(viewgroup);
			break;
		case LEVEL2HEADER:
			resultView = new ItemView(this, null);
			((ItemView) resultView).bind(
					appContext,
					contentItem2,
					ItemLevel.LEVEL2ITEM,
					ImageType.LARGE,
					false);
			
			
			itemView = ((ItemView) resultView);
			
		      // Sizes -1 and -2 are MATCH_PARENT and WRAP_CONTENT. layoutparams3 is full width and
		      // aligned to the end and the parent's bottom (12), and layoutparams4 wraps, starts
		      // at the start and sits above the title (2 is ABOVE).
		      ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(-1, -1);
		      RelativeLayout.LayoutParams layoutparams2 = new RelativeLayout.LayoutParams(-1, -1);
		      RelativeLayout.LayoutParams layoutparams3 = new RelativeLayout.LayoutParams(-1, -2);
		      RtlHelper.setMarginsDirectional(layoutparams3, 0, 0, 0, 0);
		      layoutparams3.addRule(RtlHelper.getEndRule());
		      layoutparams3.addRule(12);
		      RelativeLayout.LayoutParams layoutparams4 = new RelativeLayout.LayoutParams(-2, -2);
		      layoutparams4.addRule(RtlHelper.getStartRule());
		      layoutparams4.addRule(2, R.id.item_title);
		      boolean flag1 = false;
		      // isTop counts only when it holds a Boolean; anything else is treated as a bottom
		      // item.
		      if(map.get("isTop") instanceof Boolean)
		        flag1 = ((Boolean)map.get("isTop")).booleanValue();

		      if(flag1)
		      {
		        ((TextView)itemView.findViewById(R.id.item_title)).setBackgroundResource(R.drawable.background_promo_big_info);
				// The top item gets the larger background, with 24dp of start padding on
				// extra-large screens and 8dp elsewhere. Text appearance is only set when Ixletec
				// styling is disabled.
				if(DisplayUtils.isXLargeScreen())
				{
					if (!IxletecStyler.ixletecEnabled)
						((TextView)itemView.findViewById(R.id.item_title)).setTextAppearance(this, R.style.promo_item_top_tablet);
					RtlHelper.setPaddingDirectional((TextView)itemView.findViewById(R.id.item_title), DisplayUtils.dpToPx(24), 0, 0, 0);
				}
				else
				{
					if (!IxletecStyler.ixletecEnabled)
						((TextView)itemView.findViewById(R.id.item_title)).setTextAppearance(this, R.style.promo_item_top_phone);
					RtlHelper.setPaddingDirectional((TextView)itemView.findViewById(R.id.item_title), DisplayUtils.dpToPx(8), 0, 0, 0);
				}
		        // Top items get 16dp for the last two margins of layoutparams4, and other items
		        // 8dp.
		        RtlHelper.setMarginsDirectional(layoutparams4, 0, 0, DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16));
		      } else
		      {
				((TextView)itemView.findViewById(R.id.item_title)).setBackgroundResource(R.drawable.background_promo_small_info);
				if (!IxletecStyler.ixletecEnabled)
					((TextView)itemView.findViewById(R.id.item_title)).setTextAppearance(this, R.style.promo_item_bottom);
		        RtlHelper.setPaddingDirectional((TextView)itemView.findViewById(R.id.item_title), DisplayUtils.dpToPx(8), 0, 0, DisplayUtils.dpToPx(8));
		        RtlHelper.setMarginsDirectional(layoutparams4, 0, 0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
		      }

				((ItemView) resultView).applyLayoutParams(layoutparams, layoutparams2, layoutparams3, layoutparams4, null);
			((TextView) resultView.findViewById(R.id.item_title)).setSingleLine(true);
			((TextView) resultView.findViewById(R.id.item_title)).setGravity(RtlHelper.getStartGravity());
			((ItemView) resultView).clearGroup(viewgroup);
			break;
		default:
			break;
		}
		return resultView;
	}

	@Override
	public final void styleTitleViews() {
		
		super.styleTitleViews();
	}
}
