/*
 * Shows a detail screen as a vertical list of horizontal rows, one per item of the current state's
 * catalog, under a title bar chosen from that state. onCreate turns the intent's pending action
 * into the static currentState, wraps a single channel or a guide cell's state in a list state,
 * pushes it on the static stateStack, and then builds the root view through createView. createView
 * recurses level by level: LEVEL1CATALOG, then LEVEL2CATALOG rows, each with a LEVEL2HEADER and
 * LEVEL2ITEM cells. With the day spinner title bar, the arrows, the now button, the picker and row
 * selections all reach setCurrentTime, which preloads events for the tracked row, stores the time
 * in the state and posts a refresh. finish pops stateStack, so the screen below gets its state
 * back.
 */
package com.lormeno.twintv.application2;

import android.graphics.Paint;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.Product;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.util.TimeUtils;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.dialogs.DateTimePicker;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.items.EpgChannelStyle;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui2.listeners.HListListener;
import com.lormeno.twintv.ui2.views.ItemClickListener;
import com.lormeno.twintv.ui2.views.items.DetailedAssetView;
import com.lormeno.twintv.ui2.views.items.DetailedItemView;
import com.lormeno.twintv.ui2.views.items.EpgEventDetailView;
import com.lormeno.twintv.ui2.views.items.FreeDiskSpaceHeaderView;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.ProductItemView;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DetailScreen extends TwinTVBaseActivity implements ViewFactory, HListListener, ItemClickListener {
	/**
	 * Static, so it is shared by every DetailScreen instance. onCreate replaces it, finish
	 * restores it from stateStack, and setCurrentTime writes DETAIL_CURRENT_TIME into its
	 * properties.
	 */
	private static AppContext currentState;
	/**
	 * Static history of states, newest first. A root state clears it, onCreate pushes a state
	 * unless it equals the top, and finish pops one.
	 */
	private static LinkedList stateStack = new LinkedList();
	/**
	 * Row of the vertical list that opens at selectedOffset, taken from the state's row. It is
	 * reset to 0 when the list holds no catalogs.
	 */
	private int levelOffset;
	/**
	 * Item index to select in the row at levelOffset; every other row opens at index 0.
	 */
	private int selectedOffset;
	/**
	 * Assigned only with the day spinner title bar; until then onChildAttached does nothing.
	 */
	VListCatalogView catalogView;
	TextView timeText;

	/**
	 * The row that setCurrentTime preloads and moves. It is set when a channel row is bound, and
	 * again when an attached HListView shares its adapter with a visible row.
	 */
	HListCatalogView hListView;

	/**
	 * Day spinner bounds. minTime is the TimeUtils base day shifted by epg.days.offset days, and
	 * maxTime is minTime plus epg.days days.
	 */
	Time minTime;
	Time maxTime;

	/**
	 * Day and time currently shown. setCurrentTime replaces this object rather than changing it in
	 * place.
	 */
	Time currentTime;

	/**
	 * Created only with the day spinner title bar, so onClick's time menu case relies on that
	 * layout.
	 */
	DateTimePicker dateTimePicker = null;

	/**
	 * Set true before each seek (onCreate, the arrows, the now button) and false when the time
	 * follows a selected event.
	 */
	public boolean userSeeking = false;

	/*
	 * Shows the current day in the time menu and enables only the day arrows that stay within the EPG range.
	 */
	void updateTimeMenu() {
		timeText.setText(DateFormatter.format(currentTime, DateFormats.DAY_SPINNER));
		View left = findViewById(R.id.page_dayspinner_left);
		View right = findViewById(R.id.page_dayspinner_right);
		// Both arrows exist only in the day spinner layout; with any other title bar they are left
		// alone.
		if (left != null && right != null) {
			Time nextDay = new Time(currentTime);
			nextDay.monthDay++;
			Time previousDay = new Time(currentTime);
			previousDay.monthDay--;
			// Example: epg.days 2 and offset 0 give minTime on day 10 and maxTime on day 12. On
			// day 11 the next day falls after maxTime, so only the right arrow is off. On day 10
			// the previous day falls before minTime, so only the left arrow is off. This branch is
			// checked first, so it wins when both are out of range.
			if (nextDay.after(maxTime)) {
				left.setEnabled(true);
				right.setEnabled(false);
			} else if (previousDay.before(minTime)) {
				left.setEnabled(false);
				right.setEnabled(true);
			} else {
				left.setEnabled(true);
				right.setEnabled(true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		loadStylesheet("css/screens/mediaDetailScreen.css");
		super.onCreate(savedInstanceState);
		// With no view handler the app is restarted and this screen builds nothing.
		if (AppHelper.isViewHandlerNotCreated()) {
			AppHelper.restartApp();
			return;
		}

		// The previous static state is passed in alongside the intent. A null result also restarts
		// the app.
		currentState = takePendingAction(getIntent(), currentState);
		if (currentState == null) {
			AppHelper.restartApp();
			return;
		}

		// A day column's cell acts in its channel (ColumnDetail): the screen shows that channel's
		// row, as it shows a guide cell's list of channels, at the cell's time, below the cell's
		// context, so Back returns to the columns.
		if (currentState.getCatalog() instanceof Channel) {
			// A one-element list, so the lone channel shows as one row like a guide's list of
			// channels.
			List channels = new ArrayList(1);
			channels.add(currentState.getCatalog());
			// The original state becomes the parent, and its properties (such as
			// DETAIL_CURRENT_TIME) are carried over by the next line.
			AppContext channelState = new AppContext(currentState.getScreen(), new Catalog(channels), currentState);
			channelState.getProperties().putAll(currentState.getProperties());
			currentState = channelState;
		} else if (currentState.isRoot() && currentState.getProperties().get("DETAIL_CURRENT_TIME") != null) {
			// A guide cell acts in the guide's one-level context: the screen shows the guide's
			// channels at the cell's time and channel, likewise below the cell's context, so Back
			// returns to the guide.
			AppContext listState = new AppContext(currentState.getScreen(), new Catalog(new ArrayList(currentState.getCatalog().loadItems())), currentState);
			// Properties and position are copied so the time and the selected channel survive the
			// wrapping.
			listState.getProperties().putAll(currentState.getProperties());
			listState.setPosition(currentState.getPosition());
			currentState = listState;
		}

		// The layout must be set before the findViewById calls below.
		this.setContentView(R.layout.screen_generic);

		// A root state starts a new history, so Back from it leaves this screen.
		if (currentState.isRoot()) {
			stateStack.clear();
		}

		// On an empty list peek returns null. The equality check keeps an equal state from being
		// stacked twice, so finish pops one level per screen.
		if (stateStack.peek() == null || !((AppContext) stateStack.peek()).equals(currentState)) {
			stateStack.addFirst(currentState);
		}

		// createView reads these two fields when it binds each row.
		levelOffset = currentState.getRow();
		selectedOffset = currentState.getOffset();

		// The root view is built from a new AppContext made from currentState, not from
		// currentState itself.
		AppContext context = new AppContext(currentState, true);
		context.prepare();
		context.prepare();

		ViewGroup container = (ViewGroup) this.findViewById(R.id.content);
		// LEVEL1CATALOG always yields a VListCatalogView, which is what the cast to catalogView
		// below relies on.
		View root = createView(null, context, (ContentItem2) context.getRootItem(), ItemLevel.LEVEL1CATALOG, null, container);
		container.addView(root);

		this.loadPageData();
		List items = currentState.getCatalog().loadItems();

		List itemsCopy = new ArrayList(items);
		// Starts true, so an empty list counts as all channels and gets the day spinner unless a
		// title bar style is configured.
		boolean hasChannels = true;
		// A list without catalogs shows as one row, which opens at the state's selected item.
		boolean hasCatalogs = false;
		Iterator iter = itemsCopy.iterator();
		while (iter.hasNext()) {
			ContentItem2 i = (ContentItem2) iter.next();
			if (!(i instanceof Channel)) {
				hasChannels = false;
			}
			// Once any catalog is found this stays true.
			hasCatalogs |= i instanceof Catalog;
		}
		// Example: a row of assets with position 3 opens as row 0 with item 3 selected.
		if (!hasCatalogs) {
			levelOffset = 0;
			selectedOffset = currentState.getPosition();
		}
		this.updateFeatureButtons();

		// Precedence: the page's screen configuration, then the TITLEBARSTYLE property, then the
		// day spinner for an all-channel list, else the plain title.
		final ViewStub stub = (ViewStub) this.findViewById(R.id.page_titlebarstyleholder);
		if (currentState.getPage().getScreenConfiguration() != null) {
			stub.setLayoutResource(currentState.getPage().getScreenConfiguration().getTitleBarStyle().getLayoutId());
		} else if (currentState.getProperties().get("TITLEBARSTYLE") != null) {
			stub.setLayoutResource((Integer) currentState.getProperties().get("TITLEBARSTYLE"));
		} else if (hasChannels) {
			stub.setLayoutResource(R.layout.titlebarstyle_dayspinner);
		} else {
			stub.setLayoutResource(R.layout.titlebarstyle_title);
		}
		stub.inflate();
		// The chosen layout is compared after inflation to decide which widgets to set up.
		if (stub.getLayoutResource() == R.layout.titlebarstyle_dayspinner) {
			// Both preferences are parsed as integers; a non-numeric value throws here.
			int numDays = Integer.parseInt(Preferences.getString("epg.days", "2"));
			int dayOffset = Integer.parseInt(Preferences.getString("epg.days.offset", "0"));
			minTime = new Time();
			// TimeUtils is given the current time in seconds and hour 0 in the default zone; its
			// seconds result is scaled to milliseconds.
			minTime.set(TimeUtils.constructTimeFromHoursInUtc((int) (System.currentTimeMillis() / 1000), 0, TimeZone.getDefault()) * 1000L);
			// normalize folds an overflowing monthDay. For example, day 30 plus 3 in a 31-day
			// month becomes day 2 of the next month.
			minTime.monthDay += dayOffset;
			minTime.normalize(false);

			// With minTime at midnight of day 10 and epg.days 2, maxTime is midnight of day 12.
			maxTime = new Time(minTime);
			maxTime.monthDay += numDays;
			maxTime.normalize(false);

			currentTime = new Time(minTime);
			// The property holds whole seconds as an Integer. Multiplying by the long 1000L gives
			// milliseconds without int overflow.
			if (currentState.getProperties().get("DETAIL_CURRENT_TIME") != null) {
				currentTime.set((Integer) currentState.getProperties().get("DETAIL_CURRENT_TIME") * 1000L);
			}
			// The first placement counts as a seek.
			userSeeking = true;
			// This runs before catalogView and timeText are assigned. If no channel row has been
			// bound yet, hListView is null and only the refresh is posted.
			this.setCurrentTime(currentTime);
			catalogView = (VListCatalogView) root;
			timeText = (TextView) this.findViewById(R.id.page_timemenu);
			dateTimePicker = new DateTimePicker(this);
			Paint paint = timeText.getPaint();
			// Sizing the label to a fixed sample string plus 8 px keeps its width from changing as
			// the day text changes.
			timeText.setMinWidth((int) paint.measureText("WWW 30 WWW") + 8);
		} else if (stub.getLayoutResource() == R.layout.titlebarstyle_title) {
			TextView title = (TextView) this.findViewById(R.id.page_title);
			RelativeLayout titleBar = (RelativeLayout) this.findViewById(R.id.page_titlebar);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
			// The title starts after the back button when it is shown, or else at the start edge.
			// It ends before the buttons when search or remote is visible, or else at the end
			// edge.
			if (this.findViewById(R.id.page_back).getVisibility() != View.GONE) {
				params.addRule(RtlHelper.getEndIndex(), R.id.page_back);
			} else {
				params.addRule(RtlHelper.getStartRule());
			}
			if (this.findViewById(R.id.page_search).getVisibility() == View.VISIBLE) {
				params.addRule(RtlHelper.getStartIndex(), R.id.page_titlebar_buttons);
			} else if (this.findViewById(R.id.page_remote).getVisibility() == View.VISIBLE) {
				params.addRule(RtlHelper.getStartIndex(), R.id.page_titlebar_buttons);
			} else {
				params.addRule(RtlHelper.getEndRule());
			}
			titleBar.updateViewLayout(title, params);
			// A root state's title is its own catalog's (the path above it is empty).
			String text = this.buildTitle(currentState.isRoot());
			title.setSelected(true);
			title.setText(text);
		}

		super.styleTitleViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The back button is refreshed on every resume, including a return from a screen stacked
		// above.
		refreshBackButton();
	}

	// The contents of this screen are not reloaded.
	@Override
	final protected void refreshContent() {
	}

	@Override
	public final AppContext getCurrentScreen() {
		return currentState;
	}

	/**
	 * Builds the view for one item at one level. It returns null for a non-catalog header and for
	 * any level not handled below.
	 */
	@Override
	public final View createView(View convertView, final AppContext context, ContentItem2 item, ItemLevel itemLevel, Map objects, ViewGroup container) {
		View result = null;

		switch (itemLevel) {
			case LEVEL1CATALOG:
				/*
				 * A Level 1 Catalog is the root item of this screen.
				 */

				result = new VListCatalogView(this, null);
				// Spans the full height; the rows inside come back through this method at
				// LEVEL2CATALOG.
				result.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				((VListCatalogView) result).setup(this, context, item, ItemLevel.LEVEL2CATALOG, levelOffset, (int) getResources().getDimension(R.dimen.voddummyview_widthleft), (int) getResources().getDimension(R.dimen.voddummyview_widthright), true, true, false);
				((VListCatalogView) result).enableSnap();
				((VListCatalogView) result).trackView(container);
				break;
			case LEVEL2CATALOG:
				/*
				 * A Level 2 Catalog is a horizontal list of the items of a channel or catalog.
				 */

				result = new HListCatalogView(this, null);
				((HListCatalogView) result).setRightDummyVisibility(View.VISIBLE);
				// This is a static call on HListView, so the listener is registered on the class
				// rather than on this row alone; onItemSelected and onChildAttached arrive here.
				HListView.setHListListener((HListListener) this);
				result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				// Only channel rows get the time range, and the newest bound channel row becomes
				// the tracked hListView.
				if (item instanceof Channel) {
					((HListCatalogView) result).setTimeRange(this.minTime, this.maxTime, this.currentTime);
					this.setHListView((HListCatalogView) result);
				}
				// A channel's events act in it (Record and Remind read the channel and the event from
				// the state), each selected at its index there, as ColumnDetail's cells do: a channel
				// row's, or the row of a channel's own screen, which holds its events in order. Any
				// other row's items (search results, recordings) act in the row's catalog, one level
				// below the screen's, as its header's options do.
				AppContext cells = context;
				// A row that is not a channel falls back to the state's root item, so event rows
				// on a channel's own screen still act in that channel.
				Object channel = item instanceof Channel ? item : currentState.getRootItem();
				if (channel instanceof Channel) {
					// A channel context is built without a parent, unlike the catalog case below.
					cells = new AppContext(context.getScreen(), (Channel) channel);
					cells.getProperties().putAll(context.getProperties());
				} else if (item instanceof Catalog) {
					cells = new AppContext(context.getScreen(), (Catalog) item, context);
					cells.getProperties().putAll(context.getProperties());
				}
				// The header is built first and handed to bind. Only the row whose offset equals
				// levelOffset opens at selectedOffset: with levelOffset 2 and selectedOffset 5,
				// row 2 opens at item 5 and every other row at 0.
				View header = null;
				header = createView(header, context, item, ItemLevel.LEVEL2HEADER, null, (HListCatalogView) result);
				((HListCatalogView) result).bind(this,
						header,
						cells,
						item,
						ItemLevel.LEVEL2ITEM,
						-1,
						context.getOffset() == levelOffset ? selectedOffset : 0,
						(int) getResources().getDimension(R.dimen.voddummyview_widthleft),
						(int) getResources().getDimension(R.dimen.voddummyview_widthright),
						true);
				// A channel row is placed at the screen's time once its events are there and laid
				// out (the layout asked for first runs before the posted refresh).
				if (item instanceof Channel) {
					// Final local copy so the observer can reach the row.
					final View row = result;
					((HListCatalogView) result).getAdapter().registerDataSetObserver(new DataSetObserver() {
						@Override
						public void onChanged() {
							// The layout request is queued before the refresh is posted, which
							// matches the order the comment above relies on.
							row.requestLayout();
							handler.post(updateRunnable);
						}
					});
				}
				((HListCatalogView) result).applyTemplate(container);
				break;
			case LEVEL2HEADER:
				if (item instanceof Catalog) {
					if (item instanceof Channel) {
						// Inflated without a parent; the row takes it as its header.
						result = LayoutInflater.from(getBaseContext()).inflate(R.layout.epgchannelview, null);
						// The channel header binds to a new context made from the row's context.
						AppContext ppc = new AppContext(context, true);
						((EpgChannelView) result).bindChannel(ppc, item, EpgChannelStyle.DEFAULT);
						((EpgChannelView) result).setColumnWidth((int) this.getResources().getDimension(R.dimen.voddummyview_widthleft));
					} else if (item instanceof Catalog
							&& ((Catalog) item).getQuery().getTarget() != null
							&& "recordings".equals(((Catalog) item).getQuery().getTarget().getType())) {
						// A catalog whose query targets "recordings" gets the free disk space
						// header instead of the titled one.
						result = new FreeDiskSpaceHeaderView(this);
					} else {
						result = new HeaderView(this, null);
						// The header's options act on its row's catalog, one level below the screen's.
						((HeaderView) result).bind(this, new AppContext(context.getScreen(), (Catalog) item, context), item, ItemLevel.LEVEL2SEARCHITEM, true);
						// Header size comes from the node view dimensions; the title is centred
						// vertically at the end edge with a 4 dp directional margin.
						LayoutParams contentParams = new LayoutParams(
								(int) getResources().getDimension(R.dimen.vodnodeview_width),
								(int) getResources().getDimension(R.dimen.vodnodeview_height));
						RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						RtlHelper.setMarginsDirectional(titleParams, 0, 0, DisplayUtils.dpToPx(4), 0);
						titleParams.addRule(RtlHelper.getEndRule());
						titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
						if (!IxletecStyler.ixletecEnabled) ((TextView) result.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detailheader_title);
						RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						RtlHelper.setMarginsDirectional(actionParams, 0, 0, DisplayUtils.dpToPx(2), 0);
						actionParams.addRule(RtlHelper.getEndRule());
						actionParams.addRule(RelativeLayout.BELOW, R.id.item_title);
						// When the resource flag is false, the action params stay null and that
						// part gets no layout params.
						if (getResources().getBoolean(R.bool.header_action_menu) == false) {
							actionParams = null;
						}
						((HeaderView) result).bindLayoutParams(contentParams, titleParams, actionParams);
						((HeaderView) result).clearGroup(container);
					}
				} else {
					// Items that are not catalogs get no header.
					result = null;
				}
				break;
			case LEVEL2ITEM:
				/*
				 * A Level 2 Item is an item in the Level 2 Catalog.
				 */
				if (item instanceof Asset) {
					// isCompact picks the compact variant. applyItemLayout and the clearGroup cast
					// below treat every view built in this case as a DetailedItemView.
					result = new DetailedAssetView(this, ((ContentItem2) item).isCompact());
					this.applyItemLayout(result, item);
					((DetailedAssetView) result).bind(context, item, ItemLevel.LEVEL2SEARCHITEM);
				} else if (item instanceof Product) {
					result = new ProductItemView(this, ((ContentItem2) item).isCompact());
					this.applyItemLayout(result, item);
					((ProductItemView) result).bind(context, item, ItemLevel.LEVEL2SEARCHITEM);
				} else if (item instanceof Event || item instanceof Recording || item instanceof Reminder) {
					// Events, recordings and reminders share one view type, which applyItemLayout
					// gives its own timeline-sized logo and margins.
					result = new EpgEventDetailView(this, ((ContentItem2) item).isCompact());
					this.applyItemLayout(result, item);
					((EpgEventDetailView) result).bind(context, item, ItemLevel.LEVEL2SEARCHITEM);
				} else {
					result = new DetailedItemView(this, ((ContentItem2) item).isCompact());
					this.applyItemLayout(result, item);
					((DetailedItemView) result).bind(context, item, ItemLevel.LEVEL2SEARCHITEM);
				}
				((DetailedItemView) result).clearGroup(container);
				break;
			case LEVEL2SEARCHITEM:
				// Builds the small option rows used by headers and item bindings.
				result = new ItemView(this, null);
				((ItemView) result).bind(context, item, ItemLevel.LEVEL2SEARCHITEM, 0, true);
				// Each option row fills the width and is 44 dp tall.
				AbsListView.LayoutParams contentParams = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT,
						DisplayUtils.dpToPx(44)
				);
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				RtlHelper.setMarginsDirectional(titleParams, DisplayUtils.dpToPx(4), 0, 0, 0);
				// The title is pinned to the bottom, centred, single-line, and start-aligned.
				titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

				((ItemView) result).applyLayoutParams(contentParams, null, titleParams, null, null);

				((TextView) result.findViewById(R.id.item_title)).setSingleLine(true);
				((TextView) result.findViewById(R.id.item_title)).setGravity(RtlHelper.getStartGravity() | Gravity.CENTER_VERTICAL);

				((ItemView) result).clearGroup(container);
				// The text appearance is applied after the template so it takes precedence, and
				// only when Ixletec styling is off.
				if (!IxletecStyler.ixletecEnabled) ((TextView) result.findViewById(R.id.item_title)).setTextAppearance(this, R.style.popover_item_title);
				break;
			default:
				break;
		}
		// Any level not handled above returns null.
		return result;
	}

	/*
	 * Lays out the parts of a detail item, with one arrangement for extra large screens and another for smaller ones.
	 */
	private void applyItemLayout(View view, ContentItem2 item) {

		// Each part's params start null; any part left null on a branch is passed to
		// applyLayoutParams as null.
		AbsHListView.LayoutParams viewParams = new AbsHListView.LayoutParams(
				AbsHListView.LayoutParams.MATCH_PARENT,
				AbsHListView.LayoutParams.MATCH_PARENT);

		RelativeLayout.LayoutParams iconParams = null;
		RelativeLayout.LayoutParams logoParams = null;
		RelativeLayout.LayoutParams detailParams = null;
		RelativeLayout.LayoutParams compactDetailParams = null;
		RelativeLayout.LayoutParams actionParams = null;
		RelativeLayout.LayoutParams extensionParams = null;
		RelativeLayout.LayoutParams contentParams = null;
		RelativeLayout.LayoutParams descriptionParams = null;
		RelativeLayout.LayoutParams buttonParams = null;
		RelativeLayout.LayoutParams promoParams = null;

		// Extra large screens put the logo, icons, detail column and buttons in an end column.
		// Smaller screens stack the logo at the start and never set detailParams. This branch
		// never sets compactDetailParams or actionParams.
		if (DisplayUtils.isXLargeScreen()) {
			// When not promoted, the icons sit at the top end. When promoted, they go below the
			// full-width logo, set further down.
			if (!((DetailedItemView) view).promoted) {
				iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(48));
				RtlHelper.setMarginsDirectional(iconParams, 0, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(30), 0);
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				iconParams.addRule(RtlHelper.getEndRule());
				((LinearLayout) view.findViewById(R.id.item_icons)).setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout) view.findViewById(R.id.item_icons)).setGravity(Gravity.CENTER_VERTICAL);
			}
			if (((DetailedItemView) view).promoted) {
				logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				logoParams.addRule(RtlHelper.getStartRule());
				logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else if (view instanceof EpgEventDetailView) {
				// An event's logo is as tall as the timeline offset dimension and scales from its
				// start.
				logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.getResources().getDimensionPixelSize(R.dimen.epgeventview_detail_timeline_yoffset));
				logoParams.addRule(RtlHelper.getStartRule());
				logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				((ImageView) view.findViewById(R.id.item_logo)).setScaleType(ImageView.ScaleType.FIT_START);
			} else {
				// Compact items get a 132 by 74 dp logo; full items get 132 by 190 dp.
				if (((ContentItem2) item).isCompact()) {
					logoParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(132), DisplayUtils.dpToPx(74));
				} else {
					logoParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(132), DisplayUtils.dpToPx(190));
				}
				RtlHelper.setMarginsDirectional(logoParams, 0, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), 0);
				logoParams.addRule(RtlHelper.getEndRule());
				logoParams.addRule(RelativeLayout.BELOW, R.id.item_icons);
			}
			if (((DetailedItemView) view).promoted) {
				iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(48));
				RtlHelper.setMarginsDirectional(iconParams, 0, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(30), 0);
				iconParams.addRule(RtlHelper.getEndRule());
				iconParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
				((LinearLayout) view.findViewById(R.id.item_icons)).setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout) view.findViewById(R.id.item_icons)).setGravity(Gravity.CENTER_VERTICAL);
			}
			// The detail column is 132 dp wide at the end edge. It sits beside the scroll view for
			// events, below the icons when promoted, and below the logo otherwise.
			detailParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(132), RelativeLayout.LayoutParams.WRAP_CONTENT);
			RtlHelper.setMarginsDirectional(detailParams, 0, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(30), 0);
			detailParams.addRule(RtlHelper.getEndRule());
			if (view instanceof EpgEventDetailView) {
				detailParams.addRule(RelativeLayout.ALIGN_TOP, R.id.item_scrollview);
				RtlHelper.setMarginsDirectional(detailParams, 0, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), 0);
			} else if (((DetailedItemView) view).promoted) {
				detailParams.addRule(RelativeLayout.BELOW, R.id.item_icons);
			} else {
				detailParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
			}
			((LinearLayout) view.findViewById(R.id.item_buttons)).setOrientation(LinearLayout.VERTICAL);
			// Only promoted items get button and promotion params; the buttons lie below the logo,
			// ending where item_buttons starts.
			if (((DetailedItemView) view).promoted) {
				buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RtlHelper.setMarginsDirectional(buttonParams, DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10));
				buttonParams.addRule(RtlHelper.getStartRule());
				buttonParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
				buttonParams.addRule(RtlHelper.getStartIndex(), R.id.item_buttons);

				promoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				promoParams.setMargins(DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(12), 0);
				promoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				promoParams.addRule(RelativeLayout.BELOW, R.id.item_promotion_info);
			}
			// Content fills the remaining space. It is below the logo when promoted, below the
			// logo and before the buttons for events, and from the top before the logo otherwise.
			contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			contentParams.addRule(RtlHelper.getStartRule());
			if (((DetailedItemView) view).promoted) {
				contentParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
			} else if (view instanceof EpgEventDetailView) {
				contentParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
				contentParams.addRule(RtlHelper.getStartIndex(), R.id.item_buttons);
			} else {
				contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				contentParams.addRule(RtlHelper.getStartIndex(), R.id.item_logo);
			}
			descriptionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RtlHelper.setMarginsDirectional(descriptionParams, DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10));
			descriptionParams.addRule(RtlHelper.getStartRule());
			if (((DetailedItemView) view).promoted) {
				descriptionParams.addRule(RelativeLayout.BELOW, R.id.item_promotion_divider);
			} else {
				descriptionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			// Extension params sit beside the scroll view, aligned with its top.
			extensionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RtlHelper.setMarginsDirectional(extensionParams, 0, DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10));
			extensionParams.addRule(RtlHelper.getStartSide(), R.id.item_scrollview);
			extensionParams.addRule(RelativeLayout.ALIGN_TOP, R.id.item_scrollview);
		} else {

			// The icons sit at the top end unless the item is promoted in portrait, where they go
			// below the logo.
			if (!((DetailedItemView) view).promoted || DisplayUtils.isLandscape()) {
				iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(36));
				RtlHelper.setMarginsDirectional(iconParams, DisplayUtils.dpToPx(40), 0, DisplayUtils.dpToPx(4), 0);
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				iconParams.addRule(RtlHelper.getEndRule());
				((LinearLayout) view.findViewById(R.id.item_icons)).setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout) view.findViewById(R.id.item_icons)).setGravity(Gravity.CENTER_VERTICAL);
			}
			// Promoted portrait items get a full-width logo. Events get the timeline height plus 3
			// dp. Others get 100 by 56 dp (compact) or 100 by 142 dp.
			if (((DetailedItemView) view).promoted && !DisplayUtils.isLandscape()) {
				logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RtlHelper.setMarginsDirectional(logoParams, 0, DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(0), 0);
			} else if (view instanceof EpgEventDetailView) {
				logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.getResources().getDimensionPixelSize(R.dimen.epgeventview_detail_timeline_yoffset) + DisplayUtils.dpToPx(3));
				((ImageView) view.findViewById(R.id.item_logo)).setScaleType(ImageView.ScaleType.FIT_START);
			} else {
				if (((ContentItem2) item).isCompact()) {
					logoParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(100), DisplayUtils.dpToPx(56));
				} else {
					logoParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(100), DisplayUtils.dpToPx(142));
				}
				RtlHelper.setMarginsDirectional(logoParams, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(16), 0, 0);
			}
			// Every logo on this branch is anchored at the top start.
			logoParams.addRule(RtlHelper.getStartRule());
			logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			if (((DetailedItemView) view).promoted && !DisplayUtils.isLandscape()) {
				iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(48));
				RtlHelper.setMarginsDirectional(iconParams, 0, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(30), 0);
				iconParams.addRule(RtlHelper.getEndRule());
				iconParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
				((LinearLayout) view.findViewById(R.id.item_icons)).setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout) view.findViewById(R.id.item_icons)).setGravity(Gravity.CENTER_VERTICAL);
			}
			// The top margin is 5 dp for promoted portrait, 15 dp for events and 48 dp otherwise.
			// The column is below the icons when promoted, else below the logo.
			compactDetailParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(132), RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (((DetailedItemView) view).promoted && !DisplayUtils.isLandscape()) {
				RtlHelper.setMarginsDirectional(compactDetailParams, 0, DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), 0);
			} else if (view instanceof EpgEventDetailView) {
				RtlHelper.setMarginsDirectional(compactDetailParams, 0, DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(5), 0);
			} else {
				RtlHelper.setMarginsDirectional(compactDetailParams, 0, DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(5), 0);
			}
			if (((DetailedItemView) view).promoted) {
				compactDetailParams.addRule(RelativeLayout.BELOW, R.id.item_icons);
			} else {
				compactDetailParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
			}
			compactDetailParams.addRule(RtlHelper.getEndRule());
			// The action icon sits just before item_button, aligned to its top, and is made
			// clickable with its own background.
			actionParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RtlHelper.setMarginsDirectional(actionParams, 0, 0, DisplayUtils.dpToPx(4), 0);
			actionParams.addRule(RelativeLayout.ALIGN_TOP, R.id.item_button);
			actionParams.addRule(RtlHelper.getStartIndex(), R.id.item_button);
			((ImageView) view.findViewById(R.id.item_action)).setClickable(true);
			((ImageView) view.findViewById(R.id.item_action)).setBackgroundResource(R.drawable.btn_action_bg_sel);

			// Promoted buttons go below the logo in landscape and below item_button in portrait.
			if (((DetailedItemView) view).promoted) {
				buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RtlHelper.setMarginsDirectional(buttonParams, DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10));
				buttonParams.addRule(RtlHelper.getStartRule());
				if (DisplayUtils.isLandscape()) {
					buttonParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
				} else {
					buttonParams.addRule(RelativeLayout.BELOW, R.id.item_button);
				}

				promoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				promoParams.setMargins(DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(12), 0);
				promoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				promoParams.addRule(RelativeLayout.BELOW, R.id.item_promotion_info);
			}
			contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			contentParams.addRule(RtlHelper.getStartRule());
			// Without parentheses, && binds first, so this reads as (promoted and landscape) or an
			// event view.
			if (((DetailedItemView) view).promoted && DisplayUtils.isLandscape() || view instanceof EpgEventDetailView) {
				contentParams.addRule(RelativeLayout.BELOW, R.id.item_button);
			} else {
				contentParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
			}
			descriptionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (view instanceof EpgEventDetailView) {
				RtlHelper.setMarginsDirectional(descriptionParams, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(10));
			} else {
				RtlHelper.setMarginsDirectional(descriptionParams, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(10));
			}
			descriptionParams.addRule(RtlHelper.getStartRule());
			if (!((DetailedItemView) view).promoted) {
				descriptionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				descriptionParams.addRule(RelativeLayout.BELOW, R.id.item_promotion_divider);
			}
			// Only items that are not promoted get extension params, placed above the action icon
			// at the end.
			if (!((DetailedItemView) view).promoted) {
				extensionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RtlHelper.setMarginsDirectional(extensionParams, 0, 0, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(8));
				extensionParams.addRule(RtlHelper.getEndRule());
				extensionParams.addRule(RelativeLayout.ABOVE, R.id.item_action);
			}
		}

		// contentParams is set on both branches, so it is non-null here. When events hide their
		// image, the logo params are dropped and the content moves below the icons.
		if (view instanceof EpgEventDetailView) {
			if (!this.getResources().getBoolean(R.bool.view_event_showimage)) {
				contentParams.addRule(RelativeLayout.BELOW, R.id.item_icons);
				logoParams = null;
			}
		}
		((DetailedItemView) view).applyLayoutParams(viewParams, iconParams, logoParams, detailParams, compactDetailParams, actionParams, descriptionParams, contentParams, buttonParams, promoParams, extensionParams);
	}

	@Override
	public void finish() {
		// With one state it is kept rather than popped, so currentState stays on it. With more
		// states the top is popped and the one below becomes current. An empty stack leaves
		// currentState as it was.
		if (stateStack.size() == 1) {
			currentState = (AppContext) stateStack.peek();
		} else if (stateStack.size() > 0) {
			stateStack.removeFirst();
			currentState = (AppContext) stateStack.peek();
		}
		super.finish();
	}

	void setCurrentTime(Time time) {
		// A day arrow's ±1 monthDay is normalized here, so the label's weekday follows it.
		time.normalize(false);
		try {
			// Without a tracked row, nothing is preloaded or stored and only the refresh is
			// posted.
			if (this.hListView != null) {
				// The id of the row catalog's URI target is the key passed to the events preloads.
				ContentReference ref = new ContentReference(((CatalogAdapter) this.hListView.getAdapter()).getCatalog().getUri());
				String uri = ref.getTarget().getId();
				Time tmpTime = new Time(time);
				// The first handler for "zw:events" preloads at the time, 36,000,000 ms (ten
				// hours) before it, and the same after. An empty handler array throws and is
				// caught below.
				HandlerRegistry.getInstance().getContentHandlers(new ContentReference("zw:events"))[0].preload(null, uri, tmpTime);
				tmpTime.set(time.toMillis(true) - 36000000L);
				tmpTime.normalize(false);
				HandlerRegistry.getInstance().getContentHandlers(new ContentReference("zw:events"))[0].preload(null, uri, tmpTime);
				tmpTime.set(time.toMillis(true) + 36000000L);
				tmpTime.normalize(false);
				HandlerRegistry.getInstance().getContentHandlers(new ContentReference("zw:events"))[0].preload(null, uri, tmpTime);
				int position = ((CatalogAdapter) hListView.getAdapter()).getPositionForTime(currentTime.toMillis(true) / 1000);
				((CatalogAdapter) hListView.getAdapter()).getItem(position);
				TimeUnit.MILLISECONDS.toSeconds(time.toMillis(true));
				// currentTime is replaced only after the preloads succeed. The adapter gets whole
				// seconds.
				currentTime = time;
				((CatalogAdapter) hListView.getAdapter()).setTime(currentTime.toMillis(true) / 1000);
				// Stored as int seconds, which onCreate multiplies back to milliseconds.
				currentState.getProperties().put("DETAIL_CURRENT_TIME", (int) (currentTime.toMillis(false) / 1000));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.post(updateRunnable);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.page_timemenu:
				// The dismiss listener is set right after showing; the picker exists only with the
				// day spinner layout.
				dateTimePicker.show(view);
				dateTimePicker.setOnDismissListener(new DetailDismissListener(this));
				break;
			case R.id.page_dayspinner_left: {
				// Working on a copy leaves currentTime untouched until setCurrentTime replaces it.
				// setCurrentTime normalizes the ±1 monthDay.
				Time time = new Time(currentTime);
				time.monthDay--;
				userSeeking = true;
				setCurrentTime(time);
				break;
			}
			case R.id.page_dayspinner_right: {
				Time time = new Time(currentTime);
				time.monthDay++;
				userSeeking = true;
				setCurrentTime(time);
				break;
			}
			case R.id.page_nowbutton: {
				Time time = new Time(currentTime);
				// The copy is reset to the current moment before it is applied.
				time.setToNow();
				userSeeking = true;
				setCurrentTime(time);
				break;
			}
			default:
				// Every other id is left to the base activity.
				super.onClick(view);
		}
	}

	/**
	 * Instance field initializers run before onCreate, so this is set before any post.
	 */
	private Runnable updateRunnable = new RowRefresher(this);

	@Override
	public final void onItemSelected(AbsHListView view, int position) {
		// A selection is not a seek. In a channel row (a CatalogAdapter's) the time follows the
		// selected event's start time; other rows leave the time as it is.
		Object selected = view.getAdapter() instanceof CatalogAdapter ? view.getAdapter().getItem(position) : null;
		// Null, non-event items and rows of other adapters return without touching userSeeking or
		// the time.
		if (!(selected instanceof Event)) {
			return;
		}
		userSeeking = false;
		this.setCurrentTime(((Event) selected).getStartTime());
	}

	@Override
	public final void styleTitleViews() {
		super.styleTitleViews();
	}

	/**
	 * Only one row at a time reports item clicks here; the previous row's listener is cleared
	 * first.
	 */
	private void setHListView(HListCatalogView listView) {
		if (hListView != null) {
			hListView.setItemClickListener((ItemClickListener) null);
		}
		hListView = listView;
		hListView.setItemClickListener(this);
	}

	@Override
	public final void onChildAttached(View child) {
		if (child instanceof HListView) {
			if (catalogView != null) {
				// Example: the first visible position is 3 and the last is 6, giving 4 children to
				// scan.
				int childCount = catalogView.getLastVisiblePosition() - catalogView.getFirstVisiblePosition() + 1;
				for (int i = 0; i < childCount; i++) {
					HListCatalogView hList = (HListCatalogView) catalogView.getChildAt(i);
					// The row whose adapter is the same object becomes the tracked row. If several
					// match, the last one scanned wins.
					if (child != null && ((HListView) child).getAdapter() != null && ((HListView) child).getAdapter() == hList.getAdapter()) {
						this.setHListView(hList);
					}
				}
			}
		}
	}
}
