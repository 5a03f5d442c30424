/*
 * Slide-up bottom menu that shows its items as a row of equal-width buttons and folds any overflow
 * into a More button. Static state is shared across instances and with the loader tasks:
 * enabledCache and iconCache are filled by LoadMenuStateTask, selectedMenuId names the highlighted
 * item, and initialized picks the loading path. When initialized is true, the constructor and
 * MenuRefreshRunnable start LoadMenuTask; otherwise they run loadMenuItems from the caches. Both
 * paths end in selectCurrentItem and then populateMenu. While attached to a window, the dialog
 * rebuilds itself on the main thread when message notifications arrive.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui2.dialogs.PopupBase;
import com.lormeno.twintv.ui2.views.components.ZWBadgeView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class implements the slide up popup of the menu.
 */
public final class MenuDialog extends PopupBase implements
		NotificationListener {
	/**
	 * Set only by LoadMenuTask.onPostExecute; the synchronous loadMenuItems path leaves it false.
	 */
	boolean loaded = false;
	/**
	 * When null, loadMenuItems falls back to the TSettingsScrn group and LoadMenuTask shows an
	 * empty menu.
	 */
	AppContext channelSelection;
	/**
	 * Maps MenuItem2 to a StateListDrawable for enabled items; populateMenu reads it when
	 * initialized is false.
	 */
	static Map iconCache = new HashMap();
	/**
	 * Maps MenuItem2 to a Boolean enabled flag; a missing key means not yet computed.
	 */
	static Map enabledCache = new HashMap();
	/**
	 * Id of the highlighted item; while null, selectCurrentItem picks the item that opens the
	 * start screen.
	 */
	public static String selectedMenuId = null;
	/**
	 * Read here to choose between the LoadMenuTask path and the cache path, and by initialize to
	 * decide whether to start LoadMenuStateTask.
	 */
	public static boolean initialized = false;

	/**
	 * Clears the selection and the enabled flags so both are computed again; iconCache is kept,
	 * and LoadMenuStateTask overwrites icons only for the items it recomputes.
	 */
	public static void resetSelection() {
		selectedMenuId = null;
		enabledCache.clear();
	}

	/**
	 * This constructor creates a new instance of Menu.
	 * 
	 * @param context
	 *            The context to use
	 * @param appContext
	 *            The AppContext in which we run
	 */
	public MenuDialog(Context context, AppContext appContext) {
		super(context);
		setScreenName("Menubar");
		setActionWithName(EventCategory.key, "KEYCODE_MENU");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.d_menu);
		channelSelection = appContext;

		if (initialized) {
			reloadMenu();
		} else {
			loadMenuItems();
		}
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onStart() {
		// Loads the default stylesheet before start and applies the base popover style directly,
		// since the override below only delegates to it.
		this.loadCss("css/default.css");
		super.onStart();
		super.applyPopoverStyle();
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listeners are registered only while the dialog is attached and are removed again in
		// onDetachedFromWindow.
		NotificationCenter.getInstance().addListener(
				NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationCenter.getInstance().addListener(
				NotificationType.NTF_MESSAGE_CHANGED, this);
	}

	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NotificationCenter.getInstance().removeListener(
				NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationCenter.getInstance().removeListener(
				NotificationType.NTF_MESSAGE_CHANGED, this);
	}

	/**
	 * Synchronous path used when initialized is false. It takes the items of the TSettingsScrn
	 * group when there is no AppContext, otherwise those of the AppContext's menu group, and
	 * removes the items cached as disabled.
	 */
	void loadMenuItems() {
		List menuItems = null;
		if (channelSelection == null) {
			for (Iterator iterator = Session.getInstance().getConfig().getMenuGroups()
					.iterator(); iterator.hasNext();) {
				MenuGroup group = (MenuGroup) iterator.next();
				if (group.getTemplate().equals("TSettingsScrn")) {
					menuItems = group.getMenuItems();
					break;
				}
			}
		} else {
			menuItems = channelSelection.getMenuGroup().getMenuItems();
		}
		// Remove disabled items
		for (Iterator i = menuItems.iterator(); i.hasNext();) {
			MenuItem2 mi = (MenuItem2) i.next();
			// Only an explicit false removes an item; a missing entry or true keeps it.
			if (enabledCache.get(mi) != null
					&& ((Boolean) enabledCache.get(mi)).booleanValue() == false) {
				i.remove();
			}
		}
		selectCurrentItem(menuItems);
		populateMenu(menuItems);
	}

	/**
	 * Each call made while initialized is false starts a new LoadMenuStateTask.
	 */
	public static void initialize() {
		if (!initialized) {
			new LoadMenuStateTask().start(new String[0]);
		}
	}

	static void selectCurrentItem(List menuItems) {
		// Example: with no selection and a start screen id of home, the first item whose action
		// screen has id home is selected. If none matches, selectedMenuId stays null and no button
		// is shown selected.
		if (selectedMenuId == null) {
			Application application = Session.getInstance().getConfig();
			for (Iterator iterator = menuItems.iterator(); iterator.hasNext();) {
				MenuItem2 menuItem = (MenuItem2) iterator.next();
				if (menuItem.getAction().getScreen().getId().equals(application.getStartScreen().getId())) {
					selectedMenuId = menuItem.getId();
					break;
				}
			}
		}
	}

	/**
	 * Handles a key up event.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key both opens and closes this menu; the key is recorded as the pending
			// action before dismiss.
			setPendingAction(new ActionEvent(EventCategory.key, "KEYCODE_MENU"));
			dismiss();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * This method shows the menu popup.
	 */
	public void show() {
		// Set the location of the window on the screen
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();

		// Bottom gravity with DialogAnimation makes the window slide up from the bottom edge; the
		// attributes are applied before super.show.
		wmlp.gravity = Gravity.BOTTOM;
		wmlp.windowAnimations = com.lormeno.twintv.d3.R.style.DialogAnimation;
		getWindow().setAttributes(wmlp);
		super.show();
	}

	/**
	 * Inflates one button per item and sizes every column to the widest title. If the screen width
	 * divided by that width gives at least as many columns as items, every button is added.
	 * Otherwise the first columns minus one buttons are added, followed by a More button carrying
	 * the summed badge counts of the hidden items.
	 */
	void populateMenu(List menuItems) {
		LinearLayout menuList = (LinearLayout) findViewById(R.id.d_menu_list);
		menuList.setMinimumWidth(DisplayUtils.getScreenWidth());
		menuList.removeAllViews();
		StringBuilder sb = new StringBuilder("#menu items=");
		sb.append(menuItems.size());

		int nrItems = menuItems.size();
		View[] buttons = new View[nrItems];
		for (int ix = 0; ix < menuItems.size(); ix++) {
			MenuItem2 mi = (MenuItem2) menuItems.get(ix);
			// When initialized is true the icon is built now, with synchronous image loads;
			// otherwise the icon comes from iconCache, which has no entry for items
			// LoadMenuStateTask did not mark enabled.
			StateListDrawable iconDrawableDrawable = (StateListDrawable) (initialized ? createItemDrawable(mi) : iconCache.get(mi));
			View menuItem = View.inflate(getContext(), R.layout.d_menu_item,
					null);
			ImageView iconImage = (ImageView) menuItem
					.findViewById(R.id.menu_icon);
			TextView textView = (TextView) menuItem
					.findViewById(R.id.menu_title);
            RelativeLayout badgeView = (RelativeLayout) menuItem.findViewById(R.id.menubadge);
			styleMenuItem((ViewGroup) menuItem, null);

			Action action = mi.getAction();
			MenuGroup group = action.getScreen();

			iconImage.setImageDrawable(iconDrawableDrawable);
			textView.setText(mi.getTitle());
			
			// Only items opening a THMultiPane screen get the unread message count; the menubadge
			// view is cast to ZWBadgeView.
			if (group.getTemplate().equals("THMultiPane")) {
				ZWBadgeView zwb = (ZWBadgeView) badgeView;
				int msgCount = IViewHandler.getInstance().getItems(
						new ContentReference(
								"zw:messages?state=unread")).size();
				zwb.setCount(msgCount);
			}
			textView.setIncludeFontPadding(false);
			menuItem.setOnClickListener(new MenuItemClickListener(this, mi, group, action));
			buttons[ix] = menuItem;
			buttons[ix].setSelected(mi.getId().equals(selectedMenuId));
		}

		// Example: a 1080 px screen and a 200 px column give 5 columns. With 4 items all of them
		// fit; with 7 items, 4 buttons plus More are shown.
		int columnWidth = computeColumnWidth(getContext(), buttons);
		if (getNumColumns(columnWidth) >= menuItems.size()) {
			int numColumns = buttons.length;
			// Spacing is computed for the actual button count. The outer edges get a full spacing
			// and each inner side gets half, so neighbouring buttons end up one spacing apart.
			int spacing = computeSpacing(numColumns, columnWidth);
			for (int ix = 0; ix < numColumns; ix++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.width = columnWidth;
				RtlHelper.setMarginsDirectional(params, ix == 0 ? spacing : spacing / 2, 0,
						ix == numColumns - 1 ? spacing : spacing / 2, 0);
				// In RTL each button is inserted at index 0, so the list order runs from right to
				// left.
				if(RtlHelper.isRtl()) menuList.addView(buttons[ix], 0, params);
				else menuList.addView(buttons[ix], params);
			}
		} else {
			// Example: 5 columns and 7 items show items 0 to 3 and then More, leaving items 4 to 6
			// for the More screen.
			int numButtons = getNumColumns(columnWidth) - 1;
			int spacing = computeSpacing(getNumColumns(columnWidth), columnWidth);
			for (int ix = 0; ix < numButtons; ix++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.width = columnWidth;
				// The end margin is always half a spacing, because another button or More follows.
				RtlHelper.setMarginsDirectional(params, ix == 0 ? spacing : spacing / 2, 0,
						spacing / 2, 0);
				if(RtlHelper.isRtl()){
					menuList.addView(buttons[ix], 0, params);
				} else menuList.addView(buttons[ix], params);
			}

			int moreBadge = 0;
			// Summing the badges of the hidden buttons lets More show their total.
			for (int ix = numButtons; ix < buttons.length; ix++) {
				ZWBadgeView zwb = (ZWBadgeView) buttons[ix]
						.findViewById(R.id.menubadge);
				moreBadge += zwb.getCount();
			}

			ViewGroup menuItem = (ViewGroup) View.inflate(getContext(),
					R.layout.d_menu_item, null);
			styleMenuItem(menuItem, menuList);
			ImageView iconImage = (ImageView) menuItem
					.findViewById(R.id.menu_icon);
			TextView textView = (TextView) menuItem
					.findViewById(R.id.menu_title);
			RelativeLayout badgeView = (RelativeLayout) menuItem
					.findViewById(R.id.menubadge);

			// The more button has its own icons: a default image and one for the selected and pressed states.
			// These are combined into one StateListDrawable below.
			Drawable moreNormal = getContext().getResources().getDrawable(R.drawable.icon_more_normal);
			Drawable moreSelected = getContext().getResources().getDrawable(R.drawable.icon_more_selected);
			StateListDrawable sl = new StateListDrawable();
			sl.addState(new int[] { android.R.attr.state_pressed },
					moreSelected);
			sl.addState(new int[] { android.R.attr.state_selected },
					moreSelected);
			sl.addState(StateSet.WILD_CARD, moreNormal);
			
			iconImage.setImageDrawable(sl);
			textView.setText(Application.getString(TextKey.genMore));

			ZWBadgeView zwb = (ZWBadgeView) badgeView;
			zwb.setCount(moreBadge);

			// MoreButtonListener is given the column width, from which it recomputes the column
			// count.
			menuItem.setOnClickListener(new MoreButtonListener(this, menuItems, columnWidth));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.width = columnWidth;
			// More takes the last slot: half a spacing on its inner side and a full spacing on the
			// outer edge.
			RtlHelper.setMarginsDirectional(params, spacing / 2, 0, spacing, 0);
			if(RtlHelper.isRtl()){
				menuList.addView(menuItem, 0, params);
			} else menuList.addView(menuItem, params);
		}
	}

	/**
	 * Splits the leftover width into numColumns + 1 equal gaps. Example: 1080 - 4*200 = 280, and
	 * 280 / 5 = 56. Both callers pass at most getNumColumns(columnWidth) columns, so the leftover
	 * is never negative.
	 */
	static private int computeSpacing(int numColumns, int columnWidth) {
		int spaceLeft = DisplayUtils.getScreenWidth() - (numColumns * columnWidth);
		return spaceLeft / (numColumns + 1);
	}

	/**
	 * Integer division rounds down, for example 1080 / 250 gives 4; MoreButtonListener also uses
	 * this to know how many items were shown.
	 */
	public static int getNumColumns(int columnWidth) {
		int width = DisplayUtils.getScreenWidth();
		StringBuilder sb = new StringBuilder("Menu.getNumColumns=");
		sb.append(width / columnWidth);

		return width / columnWidth;
	}

	/**
	 * Returns the larger of the menu_item_width dimension and each title's measured text width
	 * plus 12 dp, so every title fits and all columns share one width.
	 */
	private static int computeColumnWidth(Context ctx, View[] menuItems) {
		int columnWidth = (int) ctx.getResources().getDimension(
				R.dimen.menu_item_width);
		for (int ix = 0; ix < menuItems.length; ix++) {
			TextView textView = (TextView) menuItems[ix]
					.findViewById(R.id.menu_title);
			Paint p = textView.getPaint();
			// use a little extra margin (padding)
			int itemWidth = (int) (p.measureText(textView.getText().toString()) + DisplayUtils.dpToPx(12));
			columnWidth = (int) Math.max(columnWidth, itemWidth);
		}
		StringBuilder sb = new StringBuilder("Menu.getColumnWidth ");
		sb.append(ctx.getResources().getDimension(R.dimen.menu_item_width));
		sb.append("/");
		sb.append(columnWidth);

		return columnWidth;
	}

	/**
	 * Loads the icon URL and the selected image URL synchronously, scaled toward 48 by 28 dp. The
	 * pressed and selected states show the selected image and every other state shows the normal
	 * one. StateListDrawable picks the first state that matches, so WILD_CARD has to be added
	 * last.
	 */
	public static StateListDrawable createItemDrawable(MenuItem2 mi) {
		StateListDrawable stateDrawable = new StateListDrawable();
		Image i1 = mi.getImage(ImageType.ICON, false);
		String normalUrl = (i1 != null ? i1.getUrl() : null);
		Image i2 = mi.getSelectedImage();
		String selectedUrl = (i2 != null ? i2.getUrl() : null);

		ImageSize targetSize = new ImageSize(DisplayUtils.dpToPx(48),
				DisplayUtils.dpToPx(28));

		Bitmap normalImage = ImageLoader.getInstance().loadImageSync(normalUrl, targetSize);
		Bitmap selectedImage = ImageLoader.getInstance().loadImageSync(selectedUrl, targetSize);
		Drawable normalDrawable = new BitmapDrawable(AppHelper.getAppContext().getResources(),
				normalImage);
		Drawable selectedDrawable = new BitmapDrawable(AppHelper.getAppContext().getResources(),
				selectedImage);
		stateDrawable.addState(new int[] { android.R.attr.state_pressed },
				selectedDrawable);
		stateDrawable.addState(new int[] { android.R.attr.state_selected },
				selectedDrawable);
		stateDrawable.addState(StateSet.WILD_CARD, normalDrawable);

		return stateDrawable;
	}

	public void reloadMenu() {
		// Loads asynchronously; loaded stays false until the task's onPostExecute runs.
		new LoadMenuTask(this).start(new String[0]);
	}

	public boolean isLoaded() {
		return loaded;
	}
	
	@Override
	public boolean onNotification(Notification n) {
		// A message change, or a content change whose target type is messages, rebuilds the menu
		// through a runnable posted to the main handler.
		if (n.getType() == NotificationType.NTF_MESSAGE_CHANGED
				|| (n.getType() == NotificationType.NTF_CONTENT_CHANGED && "messages"
						.equals(((ContentNotification) n).getReference().getTarget().getType()))) {
			AppHelper.getMainHandler().post(new MenuRefreshRunnable(this));
		}
		return false;
	}

	@Override
	public void applyPopoverStyle() {
		super.applyPopoverStyle();
	}
	
	/**
	 * parent is given to the Ixletec styler as the context for the tab-bar style; item buttons
	 * pass null and the More button passes the menu row.
	 */
	private void styleMenuItem(ViewGroup menuItem, ViewGroup parent) {
		TextView itemName = (TextView) menuItem.findViewById(R.id.menu_title);
		ZWBadgeView badge = (ZWBadgeView) menuItem.findViewById(R.id.menubadge);
		// Platform skin style
		if(!IxletecStyler.ixletecEnabled) {
			itemName.setTextAppearance(getContext(), R.style.menu_item);
			if(badge != null) badge.applyPlatformStyle();
		} else { // Ixletec styling
			IxletecStyler.applyStyle(menuItem, "tab-bar", null, null, parent);
			IxletecStyler.applyStyle(itemName, "tab-bar-item", null, null, menuItem);
		}		
	}
}
