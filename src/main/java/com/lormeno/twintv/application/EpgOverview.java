/*
 * Shows the TV guide as a vertical list of channel rows, each a horizontal list of events, under a
 * timeline header, a "now" button and a vertical now line. The visible window runs from minTime to
 * maxTime, and selectedTime is the instant kept at the horizontal centre of the screen. Dragging
 * one row calls onHorizontalScroll, which scrolls every other row (or the timeline), turns the
 * pixel distance into a time shift and passes it to setSelectedTime. setSelectedTime clamps and
 * copies the time, preloads events, realigns the rows and the timeline, and then calls
 * updateNowLine. Content notifications reload the page, and while the screen is resumed a timer
 * runs a refresh task every five seconds.
 */
package com.lormeno.twintv.application;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.notifications.ContentFilterNotification;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.util.TimeUtils;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.adapter.FilteredAdapter;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.dialogs.DateTimePicker;
import com.lormeno.twintv.ui.views.HListScrollListener;
import com.lormeno.twintv.ui.views.components.OneRow;
import com.lormeno.twintv.ui.views.items.CatalogType;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class EpgOverview extends TwinTVBaseActivity implements NotificationListener, HListScrollListener {

	/**
	 * Pixel height of one event view, read from the epgeventview_height dimension in onCreate.
	 */
	int eventHeight;

	/** width of the dummy view on the left of the screen */
	private int dummyWidthLeft;

	/** the pager object for the current screen */
	static AppContext pager;
	/** list with all epg rows */
	ListView listView;
	/** minTime on the timeline */
	Time minTime;
	/** maxTime on the timeline */
	Time maxTime;

	/** date time picker used by the schedule option */
	DateTimePicker dateTimePicker;

	/** timer used to refresh the Epg */
	Timer refreshTimer;

	/** task used to refresh the Epg */
	TimerTask refreshTask;

	/**
	 * Label showing the selected day; clicking it opens the date time picker.
	 */
	private TextView timeMenu;

	/**
	 * Timeline header row; it is never touched directly and is moved only by trackMotionScroll in
	 * onHorizontalScroll and by updateBackLayout.
	 */
	private HListView nowLineList;

	/**
	 * Read from the "nowline" setting, default true; only applied when the vertical line is not
	 * being faded.
	 */
	private boolean nowLineVisible;

	/**
	 * Now button backgrounds: left when the now position is clamped at the start, right when
	 * clamped at the end, sel otherwise.
	 */
	private Drawable nowButtonLeft, nowButtonRight, nowButtonSel;

	/** currently selected time on the timeline */
	Time selectedTime = null;

	/** creates the event adapter of one channel row */
	android.support.v4.widget.CursorAdapter createEventAdapter(AppContext rowPager, Channel channel) {
		// The adapter gets the window bounds and whatever selectedTime holds when the row is
		// created.
		return new CatalogAdapter(getApplicationContext(), rowPager, channel, CatalogType.CHANNEL, minTime, maxTime,
				selectedTime, true);
	}

	/** styles the time label of a nowline item */
	void styleNowLineLabel(View view, ViewGroup parent) {
		TextView label = (TextView) view.findViewById(R.id.nowline_text);
		// Both styling paths set start gravity, so the label aligns correctly in right-to-left
		// layouts.
		if (!IxletecStyler.ixletecEnabled) {
			label.setTextAppearance(this, R.style.epg_time_ticks);
			label.setGravity(RtlHelper.getStartGravity());
		} else {
			IxletecStyler.applyStyle(view, "view", "timeline", null, parent);
			IxletecStyler.applyStyle(label, "label", null, "date", (ViewGroup) view);
			label.setGravity(RtlHelper.getStartGravity());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Page data and the screen stylesheet are loaded before super.onCreate runs.
		loadPageData();
		loadStylesheet("css/screens/epgScreen.css");

		super.onCreate(savedInstanceState);
		Splash.logStartupTime(">>>EpgOverview.onCreate()");

		// Nothing below can work without the view handler, so the app is restarted and creation
		// stops here.
		if (AppHelper.isViewHandlerNotCreated()) {
			AppHelper.restartApp();
			return;
		}

		// pager is static, so it may already hold the screen from an earlier instance; a null
		// result also restarts the app.
		pager = takePendingAction(getIntent(), pager);
		if (pager == null) {
			AppHelper.restartApp();
			return;
		}
		setContentView(R.layout.epgoverview);

		// how many days do we want to show in the TV guide?
		int days = Integer.parseInt(Preferences.getString("epg.days", "2"));
		// days offset for the TV guide
		int offset_days = Integer.parseInt(Preferences.getString("epg.days.offset", "0"));

		// The two preference values above are parsed with Integer.parseInt, so a non-numeric value
		// throws NumberFormatException.
		eventHeight = getResources().getDimensionPixelSize(R.dimen.epgeventview_height);

		dummyWidthLeft = (int) getResources().getDimension(R.dimen.epgdummyview_widthleft);

		minTime = new Time();
		// When the "epg.date.stub" preference is set as "yyyyMMdd", midnight of that date replaces
		// the current time; if parsing fails, the current time is kept and only a stack trace is
		// printed.
		String dateStub = Preferences.getString("epg.date.stub", null);

		Date now = new Date(System.currentTimeMillis());
		if (dateStub != null) {
			SimpleDateFormat format = new SimpleDateFormat();
			format.applyPattern("yyyyMMdd HH:mm");
			try {
				now = format.parse(dateStub + " 00:00");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The helper is given the current time in seconds and hour 0; its result is in seconds and
		// is scaled to milliseconds before the day offset is added.
		minTime.set(TimeUtils.constructTimeFromHoursInUtc((int) (now.getTime() / 1000), 0, TimeZone.getDefault()) * 1000L);
		minTime.monthDay += offset_days;
		// normalize rolls an overflowing monthDay into the next month; for example, day 30 plus 2
		// in a 31-day month becomes day 1 of the following month.
		minTime.normalize(false);

		// With "epg.days" = 2 and an offset of 0, the window covers two days starting at minTime.
		maxTime = new Time(minTime);
		maxTime.monthDay += days;
		maxTime.normalize(false);

		nowButtonLeft = getResources().getDrawable(R.drawable.btn_now_l_sel);
		nowButtonRight = getResources().getDrawable(R.drawable.btn_now_r_sel);
		nowButtonSel = getResources().getDrawable(R.drawable.btn_now_sel);

		nowLineVisible = Boolean.parseBoolean(Preferences.getSetting("nowline", "true"));

		listView = (ListView) findViewById(R.id.page_listview);
		timeMenu = (TextView) findViewById(R.id.page_timemenu);
		nowLineList = (HListView) findViewById(R.id.page_nowline);

		// EpgScrollListener handles vertical scrolling of the channel rows.
		listView.setScrollingCacheEnabled(false);
		listView.setOnScrollListener(new EpgScrollListener(this));

		Paint paint = timeMenu.getPaint();
		// The day label is given the width of a sample wide text "WW 30 WWW" plus 8 pixels as its
		// minimum.
		timeMenu.setMinWidth((int) paint.measureText("WW 30 WWW") + 8);

		initServiceList(new EpgItemListener(this));

		// Both listeners are removed again in onDestroy.
		NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);

		// A null catalog makes applyPage reuse the current pager catalog.
		applyPage(null);

		// selectedTime is still null here; it is first set by setSelectedTime at the end of
		// onCreate.
		EpgLoader epgLoader = new EpgLoader(this, getApplicationContext(), pager, CatalogType.CHANNEL, minTime, maxTime, selectedTime);

		// The timeline is disabled, not clickable and not focusable, and has no snapping; its
		// overscroll equals the left dummy width.
		nowLineList.setEnabled(false);
		nowLineList.setSnapMode(it.sephiroth.android.library.widget.SnapMode.NONE);
		nowLineList.setOverscrollDistance((int) getResources().getDimension(R.dimen.epgdummyview_widthleft));
		nowLineList.setAdapter(epgLoader);

		nowLineList.setClickable(false);
		nowLineList.setFocusable(false);
		nowLineList.setSelected(false);

		// A negative row from the pager leaves the list at its default position.
		int focusIndex = pager.getRow();
		if (focusIndex >= 0) {
			listView.setSelection(focusIndex);
		}

		Time currentTime = new Time();
		currentTime.setToNow();
		// initialLoad is true, so the redraw and the now line update are posted to the handler
		// instead of being run inline.
		setSelectedTime(currentTime, true, true);
		dateTimePicker = new DateTimePicker(this);

		Splash.logStartupTime("<<<EpgOverview.onCreate()");
		styleTitleViews();
	}

	/* (non-Javadoc)
	 * @see com.lormeno.twintv.application.TwinTVBaseActivity#onWindowFocusChanged(boolean) */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// updateNowLine positions views using getWidth, which only reports real sizes after
		// layout, so it is repeated when focus arrives.
		updateNowLine();
	}

	/**
	 * creates a new pager for the given catalog (or the current one) and fills the epg rows
	 */
	void applyPage(Catalog aCatalog) {
		// Passing null keeps the catalog of the current pager.
		Catalog catalog = (aCatalog == null) ? pager.getCatalog() : aCatalog;
		// The new pager is built from the previous one, and its catalog is reset and reloaded
		// before the adapter reads it. A list chosen for the guide replaces its channels at the
		// level the guide was opened at, so a root guide stays root and Back acts as without lists.
		pager = new AppContext(pager.getPage(), null, pager);
		pager.replaceCatalog(catalog);
		pager.getCatalog().reset();
		pager.getCatalog().loadItems();

		if (pager.getCatalog() != null) {

			Catalog cat = pager.getCatalog();

			// notifyDataSetChanged is called before the adapter is attached to the list.
			FilteredAdapter adapter = new EpgRowAdapter(this, cat);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);

		}

		// The service list label always shows the name of the catalog that was just applied.
		TextView aServiceList = ((TextView) findViewById(R.id.page_servicelist));
		aServiceList.setText(pager.getCatalog().getName());
	}

	/**
	 * @see com.lormeno.twintv.application.TwinTVBaseActivity#refreshContent()
	 */
	@Override
	final protected void refreshContent() {
		// Reapplies the day title and the localized text of the now button.
		applyScreenTitle();
		((TextView) findViewById(R.id.page_nowbutton)).setText(Application.getString(TextKey.epgScreenNow));
	}

	@Override
	public final AppContext getCurrentScreen() {
		return pager;
	}

	@Override
	public final boolean onHorizontalScroll(int x, int y, AbsHListView view) {
		// get all scrolling rows except the one the user is dragging and scroll them along
		boolean handled = false;
		// handled is overwritten by each row, so only the result of the last row visited, other
		// than the dragged one, decides whether the timeline is scrolled.
		for (int i = 0; i < listView.getChildCount(); i++) {
			HListView aListView = (HListView) listView.getChildAt(i).findViewById(R.id.row_horizontallistview);

			if (aListView != null && aListView != view) {
				handled = aListView.trackMotionScroll(x, y);
			}
		}
		// if the user is not scrolling any of the rows the nowline is scrolling
		if (!handled) {
			nowLineList.trackMotionScroll(x, y);
		}

		// Converts the pixel distance into milliseconds; with 4 pixels per minute, y = 120 gives
		// 120 * 60000 / 4 = 1,800,000 ms, which is 30 minutes.
		long milis = Math.abs(y) * 60L * 1000L / DisplayUtils.getMinutesPixelSize();

		// A positive y moves the selected time earlier and a negative y moves it later;
		// selectedTime is changed in place before setSelectedTime clamps and copies it.
		if (y > 0) {
			selectedTime.set(selectedTime.toMillis(false) - milis);
		} else {
			selectedTime.set(milis + selectedTime.toMillis(false));
		}

		setSelectedTime(selectedTime, false, false);
		updateNowLine();

		// Always returns false.
		return false;
	}

	/**
	 * sets the title on top off the screen
	 */
	final void applyScreenTitle() {
		// Skipped while selectedTime is still null during onCreate.
		if (selectedTime != null) {
			timeMenu.setText(DateFormatter.format(selectedTime, DateFormats.DAY_FORMAT));

			View spinLeft = findViewById(R.id.page_dayspinner_left);
			View spinRight = findViewById(R.id.page_dayspinner_right);

			if (spinLeft != null && spinRight != null) {
				// For example, with minTime on day D and selected time D 10:30, aTime is D+1 00:30
				// and bTime is D-1 10:30, which is before minTime, so only the left spinner is
				// disabled.
				Time aTime = new Time(selectedTime);
				aTime.hour = 0;
				aTime.monthDay += 1;
				Time bTime = new Time(selectedTime);
				bTime.monthDay -= 1;
				// The left spinner goes back one day and the right one goes forward, so the right
				// spinner is disabled near maxTime and the left one near minTime.
				if (aTime.after(maxTime)) {
					spinLeft.setEnabled(true);
					spinRight.setEnabled(false);
				} else if (bTime.before(minTime)) {
					spinLeft.setEnabled(false);
					spinRight.setEnabled(true);
				} else {
					spinLeft.setEnabled(true);
					spinRight.setEnabled(true);
				}
			}

		}
	}

	/**
	 * positions the now button and the vertical now line for the selected time
	 */
	protected final void updateNowLine() {
		TextView nowview = (TextView) findViewById(R.id.page_nowbutton);
		if (nowview == null) {
			Log.w("TWINTV", "EpgOverview.updateNowLine findViewById(R.id.page_nowbutton) == null!");
			return;
		}
		ImageView vline = (ImageView) findViewById(R.id.page_nowverticalline);

		Time now = new Time();
		now.setToNow();

		// The offset of the current time from the screen centre in pixels; the sign is reversed
		// for right-to-left layouts.
		float nowline = 0;
		if (RtlHelper.isRtl()) {
			nowline = (selectedTime.toMillis(false) - now.toMillis(false)) / 1000f / 60F *
					DisplayUtils.getMinutesPixelSize();
		} else {
			nowline = (now.toMillis(false) - selectedTime.toMillis(false)) / 1000f / 60F *
					DisplayUtils.getMinutesPixelSize();
		}

		// min is the button's left margin and min2 is the line's left margin, both centred on the
		// now position; with screen 1280, 4 pixels per minute, now 30 minutes after the selected
		// time and a 100-pixel button, min = 640 + 120 - 50 = 710.
		float min = DisplayUtils.getScreenWidth() / 2.0F + nowline - nowview.getWidth() / 2.0F;
		float min2 = nowline + DisplayUtils.getScreenWidth() / 2.0F - vline.getWidth() / 2.0F;

		int dummyWidth = (int) getResources().getDimension(R.dimen.epgdummyview_widthleft);

		// In left-to-right layouts the dummy column on the left is excluded from the range the
		// button may occupy; in right-to-left layouts it is taken off the end.
		int start;
		if (RtlHelper.isRtl()) {
			start = 0;
		} else {
			start = dummyWidth;
		}

		int end;
		if (RtlHelper.isRtl()) {
			end = DisplayUtils.getScreenWidth() - nowview.getWidth() - dummyWidth;
		} else {
			end = DisplayUtils.getScreenWidth() - nowview.getWidth();
		}

		// Out-of-range positions are clamped to start or end, and the background switches to the
		// matching arrow drawable.
		if (min < start) {
			// View.setBackground is only available from API 16, so older devices use
			// setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT < 16) {
				nowview.setBackgroundDrawable(nowButtonLeft);
			} else {
				nowview.setBackground(nowButtonLeft);
			}
			min = start;
		} else if (min > end) {
			// Only the right-hand arrow state forces the button height to the drawable height.
			nowview.setHeight(nowButtonRight.getIntrinsicHeight());
			if (android.os.Build.VERSION.SDK_INT < 16) {
				nowview.setBackgroundDrawable(nowButtonRight);
			} else {
				nowview.setBackground(nowButtonRight);
			}
			min = end;
		} else {
			if (android.os.Build.VERSION.SDK_INT < 16) {
				nowview.setBackgroundDrawable(nowButtonSel);
			} else {
				nowview.setBackground(nowButtonSel);
			}
		}

		RelativeLayout.LayoutParams nowlp = (RelativeLayout.LayoutParams) nowview.getLayoutParams();
		nowlp.setMargins((int) min, 0, 0, 0);
		nowview.setLayoutParams(nowlp);

		// fade out the vertical line when it runs under the clamped now button
		if (!RtlHelper.isRtl() && min2 < start + nowview.getWidth() / 2) {
			// Alpha drops linearly over half a button width; with width 100, start 200 and min2
			// 230, the factor is 1 - 20/50 = 0.6, giving alpha 153. A line further past the start
			// gets alpha 0.
			vline.getBackground().setAlpha(
					(int) Math.max(0.0, 255.0 * (1.0 - ((start + nowview.getWidth() / 2 - min2) / (nowview
									.getWidth() / 2.0F)))));
		} else if (RtlHelper.isRtl() &&
				min2 > (end + nowview.getWidth() / 2 - vline.getWidth() / 2)) {
			vline.getBackground()
					.setAlpha(
							(int) Math.max(
									0.0,
									255.0 *
											(1.0 - ((min2 - (end + nowview.getWidth() / 2 - vline
													.getWidth() / 2)) / (nowview.getWidth() / 2.0F)))));
		} else {
			// Visibility is set only in this branch, so the faded branches keep whatever
			// visibility was set before.
			vline.getBackground().setAlpha(255);
			vline.setVisibility(nowLineVisible ? View.VISIBLE : View.INVISIBLE);
		}

		// The top padding centres the text vertically within the arrow drawable height.
		RtlHelper.setPaddingDirectional(
				nowview,
				0,
				(int) ((nowButtonRight.getIntrinsicHeight() - nowview.getTextSize()) / 2),
				0, 0);

		// The vertical line margin is not clamped, so the line may move off screen.
		RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) vline.getLayoutParams();
		vlp.setMargins((int) min2, 0, 0, 0);
		vline.setLayoutParams(vlp);
	}

	/**
	 * @param toTime the time to select, clamped to the timeline
	 * @param initialLoad post the redraws instead of running them directly
	 * @param updateEpgRows scroll the visible rows to the selected time
	 */
	void setSelectedTime(Time toTime, boolean initialLoad, boolean updateEpgRows) {

		// Clamps to [minTime, maxTime]. The value is then copied so that selectedTime never
		// aliases minTime or maxTime, which onHorizontalScroll would otherwise change in place.
		if (toTime.after(maxTime)) {
			toTime = maxTime;
		} else if (toTime.before(minTime)) {
			toTime = minTime;
		}
		this.selectedTime = new Time(toTime);
		selectedTime.normalize(false);

		int last = listView.getLastVisiblePosition();
		int first = listView.getFirstVisiblePosition();
		// getChildAt indexes only the attached children, so indices 0 to count - 1 cover the
		// visible rows.
		int count = (last - first) + 1;

		// preload the events around the selected time for the first visible row
		for (int i = 0; i < count; i++) {
			HListView horizontalListView = (HListView) ((OneRow) listView.getChildAt(i)).findViewById(R.id.row_horizontallistview);
			if (horizontalListView != null && horizontalListView.getAdapter() != null) {

				String uri = ((CatalogAdapter) horizontalListView.getAdapter()).getCatalog().getUri();
				String cid = new ContentReference(uri).getTarget().getId();
				Time aTime = new Time();
				// 7 * 3600 * 1000 ms is seven hours before the selected time; the returned task
				// replaces the row's preload task, and the previous task is handed in.
				aTime.set(selectedTime.toMillis(false) - (7 * 3600 * 1000L));
				aTime.normalize(false);
				// PRELOAD events for channel on the L OF THE CHANGED TIME
				horizontalListView.setPreloadTask(HandlerRegistry.getInstance().getContentHandlers(
						new ContentReference("zw:events"))[0].preload(horizontalListView.getPreloadTask(), cid, aTime));
				aTime.set(selectedTime.toMillis(false) + (7 * 3600 * 1000L));
				aTime.normalize(false);
				// PRELOAD events for channel on the R OF THE CHANGED TIME
				horizontalListView.setPreloadTask(HandlerRegistry.getInstance().getContentHandlers(
						new ContentReference("zw:events"))[0].preload(horizontalListView.getPreloadTask(), cid, aTime));

				// Only the first visible row that has an adapter gets preloaded, even if that row
				// is not at index 0.
				break;
			}
		}
		// A posted RedrawTask runs later on the handler; otherwise the title is updated
		// immediately.
		if (initialLoad) {
			handler.post(new RedrawTask(this));
		} else {
			applyScreenTitle();
		}

		if (updateEpgRows) {

			last = listView.getLastVisiblePosition();
			first = listView.getFirstVisiblePosition();
			count = (last - first) + 1;
			// row
			for (int i = 0; i < count; i++) {
				HListView horizontalListView = (HListView) ((OneRow) listView.getChildAt(i)).findViewById(R.id.row_horizontallistview);
				// Rows without events are skipped, since getItem(pos) below needs an event.
				if (horizontalListView != null && horizontalListView.getAdapter() != null && horizontalListView.getCount() > 0) {
					((CatalogAdapter) horizontalListView.getAdapter()).setTime(selectedTime.toMillis(false) / 1000L);
					int pos = ((CatalogAdapter) horizontalListView.getAdapter()).getPositionForTime(selectedTime
							.toMillis(false) / 1000L);

					long offset1 = ((CatalogAdapter) horizontalListView.getAdapter()).getOffsetForTime(
							selectedTime.toMillis(false) / 1000L);
					long offset2 = ((CatalogAdapter) horizontalListView.getAdapter()).getOffsetForTime(((Event)
							((CatalogAdapter) horizontalListView.getAdapter()).getItem(pos)).getEnd());
					// For example, on a 1280-pixel screen with offset1 = 400 and offset2 = 520,
					// offset3 = 1280 + 120 = 1400 and offset = 1400 - 640 = 760.
					int offset3 = (DisplayUtils.getScreenWidth()) - ((int) (offset1 - offset2));
					int offset = offset3 - (DisplayUtils.getScreenWidth() / 2);

					horizontalListView.setSelectionFromLeft(pos, offset);

				}
			}
			updateNowLine();
			if (initialLoad) {
				// On the initial load, the timeline alignment is posted as a NowLineTask instead
				// of calling updateBackLayout directly.
				handler.post(new NowLineTask(this));
			} else {
				updateBackLayout();
			}
		}

	}

	/**
	 * Applies the same time-to-pixel alignment as the event rows to the timeline header, so it
	 * scrolls to the same time as the rows.
	 */
	final void updateBackLayout() {
		((CatalogAdapter) nowLineList.getAdapter()).setTime(selectedTime.toMillis(false) / 1000L);
		int pos = ((CatalogAdapter) nowLineList.getAdapter()).getPositionForTime(selectedTime.toMillis(false) / 1000L);
		long offset1 = ((CatalogAdapter) nowLineList.getAdapter()).getOffsetForTime(
				selectedTime.toMillis(false) / 1000L);
		long offset2 = ((CatalogAdapter) nowLineList.getAdapter()).getOffsetForTime(((Event)
				((CatalogAdapter) nowLineList.getAdapter()).getItem(pos)).getEnd());
		int offset3 = (DisplayUtils.getScreenWidth()) - ((int) (offset1 - offset2));
		int offset4 = (offset3 - (DisplayUtils.getScreenWidth() / 2));
		nowLineList.setSelectionFromLeft(pos, offset4);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// A copy, so the buttons never change selectedTime before setSelectedTime clamps it. A ±1
		// monthDay is normalized there.
		Time aTime = new Time(selectedTime);
		switch (id) {
			// The dismiss listener is attached after the picker is shown.
			case R.id.page_timemenu:
				dateTimePicker.show(v);
				dateTimePicker.setOnDismissListener(new DismissListener(this));

				break;
			case R.id.page_dayspinner_left:
				// The one-day step is clamped by setSelectedTime, so stepping past the window
				// lands on minTime or maxTime.
				aTime.monthDay -= 1;
				setSelectedTime(aTime, false, true);
				break;
			case R.id.page_dayspinner_right:
				aTime.monthDay += 1;
				setSelectedTime(aTime, false, true);
				break;
			case R.id.page_nowbutton:
				aTime.setToNow();
				setSelectedTime(aTime, false, true);
				break;
			default:
				super.onClick(v);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the listeners registered in onCreate.
		NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
		// dateTimePicker stays null when onCreate returned early through a restart.
		if (dateTimePicker != null) {
			dateTimePicker.release();
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see com.lormeno.twintv.application.TwinTVBaseActivity#onResume()
	 */

	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled java.util.Timer cannot be scheduled again, so each resume creates a new one;
		// the first run is after five seconds.
		refreshTimer = new Timer("EpgOverview timer");
		refreshTask = new RefreshTask(this);
		refreshTimer.scheduleAtFixedRate(refreshTask, 5000, 5000); // five seconds interval
		Splash.logStartupTime("EpgOverView.onResume()");
		updateNowLine();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the refresh while paused; onResume creates a new task and timer.
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.lormeno.twintv.application.TwinTVBaseActivity#finish()
	 */
	@Override
	public void finish() {
		TextView v = (TextView) findViewById(R.id.page_nowbutton);
		if (v != null && v.getBackground() != null) {
			// Detaches the now button background from its view before the activity finishes.
			v.getBackground().setCallback(null);
		}
		super.finish();
	}

	/**
	 * @see NotificationListener#onNotification(Notification)
	 */
	@Override
	public boolean onNotification(Notification notification) {
		// Notifications are ignored once the activity is finishing.
		if (!isFinishing()) {
			super.onNotification(notification);
			// Reloads only for content changes whose target type is "channels", or for any content
			// filter change, and only while a pager with a catalog exists.
			if ((notification.getType() == NotificationType.NTF_CONTENT_CHANGED
					|| notification.getType() == NotificationType.NTF_CONTENTFILTER_CHANGED) &&
					pager != null && pager.getCatalog() != null &&
					(notification instanceof ContentNotification &&
							"channels".equals(((ContentNotification) notification)
									.getReference().getTarget().getType()) ||
							notification instanceof ContentFilterNotification)) {
				// The reload runs through runOnUiThread.
				runOnUiThread(new ReloadTask(this));
			}
		}
		// Always returns false.
		return false;
	}

	@Override
	public final void styleTitleViews() {

		super.styleTitleViews();

		// The local timeMenu is the now button, not the timeMenu field.
		TextView timeMenu = (TextView) findViewById(R.id.page_nowbutton);

		if (!IxletecStyler.ixletecEnabled) {
			timeMenu.setTextAppearance(this, R.style.now_button);
		} else {
			IxletecStyler.applyStyle(nowLineList, "view", "timeline", null, null);
			IxletecStyler.applyStyle(timeMenu, "button", null, "now", nowLineList);
		}
	}
}
