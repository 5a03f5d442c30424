/*
 * Popup that lists one channel's events grouped by day, covering a number of past days up to
 * today, with either day tabs or a left/right selector plus a day picker, and a search field. The
 * constructor wires the views and calls showDay, which relabels the day views, preloads that day's
 * events and, when needed, replaces the list with a sectioned adapter from buildAdapter before
 * scrolling to the day. buildAdapter starts one support loader per day and records its id in
 * loaderIds; onDetachedFromWindow destroys those loaders and unregisters the notification
 * listener. Clicks, the picker's dismissal and channel-change notifications all move selectedDay
 * or reload through showDay.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ItemGroup;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.CategoryFilter;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.util.TimeUtils;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.adapter.ProgramListAdapter;
import com.lormeno.twintv.ui.adapter.SearchFilterAdapter;
import com.lormeno.twintv.ui.adapter.SectionHeader;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.CatalogType;
import com.lormeno.twintv.ui2.dialogs.CheckListDialog;
import com.lormeno.twintv.ui2.dialogs.PopupBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TimeZone;

public final class StartOverDialog extends PopupBase implements DialogInterface.OnDismissListener, View.OnClickListener, NotificationListener
{
	/**
	 * Shown only when a category filter session exists and the scrolled-to day has no events.
	 */
	ZWTextView emptyView;
	/**
	 * When above zero, buildAdapter builds only selectedDay and section 0 is used for scrolling;
	 * the value 1 also keeps the search text across day changes.
	 */
	int searchMode=1;
	AppContext dialogState;
	ListView listView;
	/**
	 * Holds the channel number, which buildAdapter adds to each day's start in seconds to form
	 * that day's loader id.
	 */
	int timeOffset;
	/**
	 * Four slots, filled as four day tabs or as left, selector and right, in which case slot 3
	 * stays null.
	 */
	TextView[] dayViews = new ZWTextView[4];
	/**
	 * Day index i stands for the date today plus dayOffset plus i, so indices run from 0 to
	 * -dayOffset and -dayOffset is today; for example, dayOffset -3 gives indices 0 to 3, from
	 * three days ago to today.
	 */
	final int dayOffset = Integer.parseInt(Preferences.getString("epg.days.offset", "0"));
	int selectedDay = -dayOffset;
	/**
	 * Loader ids started by buildAdapter, kept without duplicates so each one is destroyed once on
	 * detach.
	 */
	final ArrayList<Integer> loaderIds = new ArrayList<Integer>();


	/**
	 * Repeats the scrolling part of showDay for selectedDay against the adapter already on the
	 * list, and also updates the empty view.
	 */
	void scrollToSelectedDay()
	{
		// The cast holds only for an adapter that buildAdapter set on the list.
		ProgramListAdapter adapter = (ProgramListAdapter) listView.getAdapter();
		// Each built day adds two sections, a header and then its event list, so the list for the
		// header at section s is at s+1. In search mode only the selected day is built.
		int section = adapter.getPositionForSection(searchMode > 0 ? 0 : selectedDay*2);
		listView.setSelection(section);
		// when today is shown, scroll the list to the current time
		if(selectedDay == -dayOffset && (SearchFilterAdapter) adapter.getAdapterAt(section+1) != null)
		{
			Time time = new Time();
			time.setToNow();
			CatalogAdapter catalogAdapter = (CatalogAdapter) ((SearchFilterAdapter) adapter.getAdapterAt(section+1)).getAdapter();
			int nowPosition = catalogAdapter.getPositionForTime(time.toMillis(true)/1000);
			// Leaves two earlier rows above the current-time row but never scrolls above the
			// section start; for example, nowPosition 5 selects section+3 and nowPosition 1
			// selects section.
			listView.setSelection(section + Math.max(nowPosition-2,0));
		}
		// with an active category filter, show the empty view when the day has no events
		if(HandlerRegistry.getInstance().getSession()!=null)
		{
			if((SearchFilterAdapter) adapter.getAdapterAt(section+1) != null
					&& ((SearchFilterAdapter) adapter.getAdapterAt(section+1)).getAdapter() != null
					&& ((CatalogAdapter) ((SearchFilterAdapter) adapter.getAdapterAt(section+1)).getAdapter()).getCount() > 0)
				emptyView.setVisibility(View.GONE);
			else
				emptyView.setVisibility(View.VISIBLE);
		}
	}

    public StartOverDialog(Context context, AppContext dialogState)
    {
		super(context);
		setScreenName("StartOverMenu");
		setButtonName("StartOverButton");

		// Both must happen before setContentView: no title bar, and a transparent window so only
		// the popover layout draws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		this.dialogState = dialogState;

		setContentView(R.layout.d_startover_menu);

		// Balanced by removeListener in onDetachedFromWindow.
		NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);

		TextView textView;
		textView = (TextView) findViewById(R.id.d_popover_title);
		// The dialog state's item must be a Channel; every later channel lookup casts the same
		// way.
		Channel channel= (Channel) dialogState.getItem();

		textView.setText(channel.getName());

		TextView closeButton;
		closeButton=(TextView)findViewById(R.id.d_popover_close);
		closeButton.setText(Application.getString(TextKey.genClose));

		// Up to three days back, each day gets its own tab (four covers today); further back, only
		// left, selector and right views are used.
		if(-dayOffset<=3)
		{

			dayViews[0]= (TextView) findViewById(R.id.d_startover_day1);
			dayViews[1]= (TextView) findViewById(R.id.d_startover_day2);
			dayViews[2]= (TextView) findViewById(R.id.d_startover_day3);
			dayViews[3]= (TextView) findViewById(R.id.d_startover_day4);
		}
		else
		{
			dayViews[0]= (TextView) findViewById(R.id.d_startover_left);
			dayViews[1]= (TextView) findViewById(R.id.d_startover_dayselector);
			dayViews[2]= (TextView) findViewById(R.id.d_startover_right);
		}


		closeButton.setOnClickListener(this);
		dayViews[0].setOnClickListener(this);
		dayViews[0].setVisibility(View.VISIBLE);
		dayViews[1].setOnClickListener(this);
		dayViews[1].setVisibility(View.VISIBLE);
		dayViews[2].setOnClickListener(this);
		dayViews[2].setVisibility(View.VISIBLE);

		// Present only in the four-tab layout.
		if(dayViews[3]!=null)
		{
			dayViews[3].setOnClickListener(this);
			dayViews[3].setVisibility(View.VISIBLE);
		}

		listView = (ListView) findViewById(R.id.d_popover_list);
		listView.setSelector(R.drawable.dummy);
		listView.setFocusable(true);
		listView.requestFocus();
		final EditText searchField = (EditText) findViewById(R.id.d_popover_search);
		searchField.setHint(Application.getString(TextKey.genSearch));

		emptyView = (ZWTextView) findViewById(R.id.d_empty_view);
		if (emptyView != null)
			emptyView.setText(Application.getString(TextKey.filterEmpty));

		// Replace the list's fast scroller with an invisible one before API 19
		ListView list = listView;
		try {
			if(Build.VERSION.SDK_INT < 19)
			{
				// Builds a FastScroller through its private constructor, sets its overlay size to
				// zero and its paint to a transparent zero-size one, and installs it in the list's
				// private field; any failure is only printed, leaving the list's own scroller.
				Class<?> fastScrollerClass = Class.forName("android.widget.FastScroller");
				Constructor<?> ctr = fastScrollerClass.getConstructor(Context.class, AbsListView.class);
				Object f = ctr.newInstance(getContext(), list);
				Field fieldSize = fastScrollerClass.getDeclaredField("mOverlaySize");
				fieldSize.setAccessible(true);
				fieldSize.set(f, 0);
				Paint p = new Paint();
				p.setAntiAlias(false);
				p.setTextSize(0);
				p.setAlpha(0);
				Field fieldPaint = fastScrollerClass.getDeclaredField("mPaint");
				fieldPaint.setAccessible(true);
				fieldPaint.set(f, p);
				Field fieldFastScroller = AbsListView.class.getDeclaredField("mFastScroller");
				fieldFastScroller.setAccessible(true);
				fieldFastScroller.set(list, f);
			}
		} catch (Exception e) { e.printStackTrace(); }
		// Must be set before showDay, because buildAdapter uses it to form the loader ids.
		this.timeOffset = channel.getNumber();
		// The first display is today, with reload true, because the list has no adapter yet.
		showDay(-dayOffset, true);


		searchField.setOnEditorActionListener(new SearchEditorActionListener(this,
				searchField));

		searchField.addTextChangedListener(new SearchTextWatcher(this, searchField));

		setCanceledOnTouchOutside(true);
	}

	@Override
	protected final void onStart()
	{
		// The stylesheet is loaded before super.onStart, and applyPopoverStyle runs after it.
		loadCss("css/popups/startOverPopup.css");
		super.onStart();

		applyPopoverStyle();
	}

	/**
	 * Shows day index, which must be in 0..-offset: relabels the day views, preloads that date's
	 * events, rebuilds the adapter when reload is set or searchMode is above zero, and otherwise
	 * reuses the current adapter, which already holds every day. It then scrolls to the day's
	 * section.
	 */
	void showDay(int index, boolean reload)
	{
		final EditText searchField = (EditText) findViewById(R.id.d_popover_search);
		// Outside search mode 1, changing day clears the search text.
		if(searchMode != 1)
			searchField.setText("");
		// The preference is read again here instead of using dayOffset, so both must agree for the
		// index range to match the layout chosen in the constructor.
		final int podOffset=Integer.parseInt(Preferences.getString("epg.days.offset", "0"));
		// Tab layout: tab i gets the label for date offset i+podOffset and only the tab at index
		// is selected, so index must be 0 to 3.
		if(-podOffset<=3) {
			for (int i = 0; i < dayViews.length; i++) {
				dayViews[i].setText(DateFormatter.formatDayLabel(i + podOffset));
				dayViews[i].setSelected(false);
			}

			dayViews[index].setSelected(true);
		}
		else{
			// Selector layout: dates more than one day back show a formatted date and the two
			// nearest show a day label; for example, podOffset -7 and index 2 give offset -5, a
			// formatted date.
			if(index+podOffset < -1)
			{
				Time now=new Time();
				now.setToNow();
				now.monthDay=now.monthDay+podOffset+index;

				dayViews[1].setText(DateFormatter.format(now, DateFormats.DAY_FORMAT));
			}
			else
			{
				dayViews[1].setText(""+DateFormatter.formatDayLabel(index + podOffset));
			}

			// At today the right arrow is disabled, and at index 0, the oldest day, the left one
			// is.
			if(index+podOffset == 0)
			{
				dayViews[0].setEnabled(true);
				dayViews[2].setEnabled(false);
			}
			else if(index== 0)
			{
				dayViews[0].setEnabled(false);
				dayViews[2].setEnabled(true);
			}
			else
			{
				dayViews[0].setEnabled(true);
				dayViews[2].setEnabled(true);
			}
		}



		// normalize(false) rolls a day-of-month below 1 back into the previous month.
		final Time date=new Time();
		date.setToNow();
		date.monthDay=date.monthDay+podOffset+index;
		date.normalize(false);

		// preload the channel's events for the day
		final Channel channel = (Channel)dialogState.getItem();
		final String channelId = new ContentReference(channel.getUri()).getTarget().getId();
		// Uses only the first content handler registered for event references.
		HandlerRegistry.getInstance().getContentHandlers(new ContentReference("zw:events"))[0].preload(null,channelId,date);

		ProgramListAdapter adapter ;
		// A day change without a reload can reuse the list only when it holds all days; search
		// mode builds one day, so it always rebuilds.
		if ( reload || searchMode > 0 )
		{
			if(searchMode == 1 && searchField.getText().length() > 0)
				adapter = (ProgramListAdapter) buildAdapter(searchField.getText().toString());
			else
				adapter = (ProgramListAdapter) buildAdapter(null);
			listView.setAdapter(adapter);
		}
		else
			adapter = (ProgramListAdapter) listView.getAdapter();
		// Day index k has its header at section k*2, while in search mode the single built day is
		// section 0.
		int section = adapter.getPositionForSection(searchMode > 0 ? 0 : index*2);
		listView.setSelection(section);
		// when today is shown, scroll the list to the current time
		if(index == -podOffset) {
			SearchFilterAdapter filterAdapter = (SearchFilterAdapter) adapter.getAdapterAt(section+1);
			// If no event adapter follows the header, the current-time scroll is skipped.
			if(filterAdapter == null)
				return;
			CatalogAdapter catalogAdapter = (CatalogAdapter) filterAdapter.getAdapter();
			Time time = new Time();
			time.setToNow();
			int nowPosition = catalogAdapter.getPositionForTime(time.toMillis(true)/1000);
			listView.setSelection(section + Math.max(nowPosition-2,0));
		}

	}

	/**
	 * Builds a ProgramListAdapter with a header section and a SearchFilterAdapter section for each
	 * day, each wrapping a CatalogAdapter for that day's time window filtered by the given text. A
	 * null filter passes no text.
	 */
	protected final ListAdapter buildAdapter(String filter)
	{
		final int podOffset=Integer.parseInt(Preferences.getString("epg.days.offset", "0"));
		ProgramListAdapter pgmAdapter = new ProgramListAdapter();
		Time dayMillis = new Time();
		// All days are built, 0 to -podOffset, except in search mode; for example, podOffset -2
		// gives three days and six sections.
		int startday=0,endday=-podOffset;
		if(searchMode>0)
		{
			startday=selectedDay;
			endday=selectedDay;
		}
		for ( int day=startday; day<=endday; day++ )
		{
			long nowInSeconds = System.currentTimeMillis() / 1000;
			Time today = new Time();
			// The base time comes from TimeUtils and the current seconds; each day's window runs
			// from base plus podOffset+day days up to one day later.
			today.set(TimeUtils.constructTimeFromHoursInUtc((int)nowInSeconds, 0, TimeZone.getDefault()) * 1000L);
			today.normalize(false);
			Time startTime = new Time(today);
			Time endTime = new Time(today);
			startTime.monthDay+=podOffset+day;
			endTime.monthDay+=podOffset+day+1;
			startTime.normalize(false);
			endTime.normalize(false);
			final Channel channel = (Channel)dialogState.getItem();
			final String channelId = new ContentReference(channel.getUri()).getTarget().getId();
			CatalogAdapter catalogAdapter = new CatalogAdapter(getContext(), dialogState, channel, CatalogType.CHANNEL, startTime, endTime, today, false);

			// Apply filters on Catalog before opening the item
			CategoryFilter filter2 ;
			ArrayList g1 = null;
			ArrayList g2 = null;

			// With a category session, g1 gets the children of every item group in each selected
			// category. If the last category, the select-all entry, is selected, g2 gets them for
			// every category except that last one. Without a session, both stay null.
			if(HandlerRegistry.getInstance().getSession()!=null)
			{
				g1 = new ArrayList<>();
				filter2 = HandlerRegistry.getInstance().getSession();
				boolean selectAllFlag = filter2.isCategorySelected(filter2.getCategories().size() - 1);

				if(selectAllFlag)
				{
					g2 = new ArrayList<>();
				}

				for(int i=0; i<filter2.getCategories().size()-1; i++)
				{
					if(filter2.isCategorySelected(i) || selectAllFlag) {
						for(int j=0; j<((Catalog) filter2.getCategories().get(i)).loadItems().size(); j++) {
							ItemGroup g = (ItemGroup) ((Catalog) filter2.getCategories().get(i)).loadItems().get(j);
							for(int k=0; k<g.getChildren().size(); k++) {
								if(filter2.isCategorySelected(i))
									g1.add(g.getChildren().get(k));
								if(selectAllFlag)
									g2.add(g.getChildren().get(k));

							}

						}
					}
				}
			}
			catalogAdapter.setFilters(g1, g2);
			// The loader id, one per day: the channel's number plus the day's start in seconds.
			catalogAdapter.selectChannel(timeOffset + (int)(startTime.toMillis(true)/1000));

			Bundle bundle = new Bundle();
			bundle.putSerializable("channelId", channelId);
			// initLoader reuses a loader already started under the same id, so rebuilding for a
			// day seen before does not start a second one.
			AppHelper.getActivity().getSupportLoaderManager().initLoader(catalogAdapter.getCurrentPosition(), bundle, catalogAdapter);
			if(!loaderIds.contains(catalogAdapter.getCurrentPosition()))
				loaderIds.add(catalogAdapter.getCurrentPosition());
			SearchFilterAdapter rootAdapter = new SearchFilterAdapter(catalogAdapter, filter);

			String dayHeader = DateFormatter.formatDayLabel(podOffset+day);
			// Only the selector layout replaces the label with a formatted date, and only for
			// dates more than one day back, matching showDay.
			if(-podOffset>3 && podOffset+day < -1)
			{
					dayMillis.setToNow();
					dayMillis.monthDay=dayMillis.monthDay+podOffset+day;
					dayHeader = DateFormatter.format(dayMillis, DateFormats.DAY_FORMAT);
			}
			pgmAdapter.addSection(new SectionHeader(getContext(), dayHeader , rootAdapter));
			pgmAdapter.addSection(rootAdapter);
		}

		pgmAdapter.build();

		// Each new adapter gets its own observer after build.
		pgmAdapter.registerDataSetObserver(new PagerObserver(this));

		return pgmAdapter;
	}

	@Override
	public final void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.d_startover_day1:
				selectedDay = 0;
				showDay(selectedDay, false);
				break;
			case R.id.d_startover_day2:
				selectedDay = 1;
				showDay(selectedDay, false);
				break;
			case R.id.d_startover_day3:
				selectedDay = 2;
				showDay(selectedDay, false);
				break;
			case R.id.d_startover_day4:
				selectedDay = 3;
				showDay(selectedDay, false);
				break;
			case R.id.d_startover_left:
				// The arrows keep selectedDay within 0..-dayOffset, and the right arrow stops at
				// today.
				if(selectedDay>0)
				{
					selectedDay-=1;

					showDay(selectedDay, false);
				}
				break;
			case R.id.d_startover_right:
				if(selectedDay<-dayOffset)
				{
					selectedDay+=1;

					showDay(selectedDay, false);
				}

				break;
			case R.id.d_startover_dayselector:
				Channel channel= (Channel) dialogState.getItem();
				ArrayList<String> days=new ArrayList<String>();
				Time now=new Time();
				// Picker entries run from today (i=0) back to dayOffset. Item position is days
				// before today, so -(selectedDay+dayOffset) is the checked item; for example,
				// dayOffset -7 and selectedDay 5 give position 2.
				for(int i=0;i>=dayOffset;i--)
				{
					if(i<-1)
					{
						now.setToNow();
						now.monthDay+=i;
						days.add(DateFormatter.format(now, DateFormats.DAY_FORMAT));
					}
					else
						days.add(DateFormatter.formatDayLabel(i));

				}
				CheckListDialog dialog=new CheckListDialog(getContext(), dialogState, channel.getName(),days, -(selectedDay+dayOffset));

				// The picker's choice comes back through the DAY_SELECTION property, read in
				// onDismiss.
				dialog.setOnDismissListener(this);
				dialog.show();

				break;
			case R.id.d_popover_close:
				setPendingAction(new ActionEvent(EventCategory.ui, "Closebutton"));
				dismiss();
				break;
		}
	}

	@Override
	public final boolean onNotification(Notification notification)
	{
		// Only content changes on channels trigger a reload. The return is always false.
		if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED)
		{
			if ("channels".equals(((ContentNotification)notification).getReference().getTarget().getType()))
			{
				((Channel)dialogState.getItem()).reset();
				// Posting runs the reload after the current message, and DayScrollTask rebuilds
				// showing today.
				listView.post(new DayScrollTask(this));
			}
		}

		return false;
	}

	@Override
	public final void onDetachedFromWindow()
	{
		NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
		// Destroys every loader that buildAdapter started, then clears the list so a later detach
		// has nothing left to destroy.
		for(Integer id : loaderIds)
			AppHelper.getActivity().getSupportLoaderManager().destroyLoader(id);
		loaderIds.clear();
		super.onDetachedFromWindow();
	}

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		if(dialogState.getProperties().containsKey("DAY_SELECTION"))
		{
			// Converts the picker position, counted in days before today, back to a day index; for
			// example, dayOffset -7 and a selection of 2 give index 5.
			selectedDay=-((Integer)dialogState.getProperties().get("DAY_SELECTION"))-dayOffset;
			showDay(selectedDay,false);
			// Removed after use so that dismissing any other dialog does not reapply an old
			// choice.
			dialogState.getProperties().remove("DAY_SELECTION");

		}
	}

	@Override
	public final void applyPopoverStyle() {
		super.applyPopoverStyle();

		final TextView dayselector = (TextView) findViewById(R.id.d_startover_dayselector);
		
		final EditText et = (EditText) findViewById(R.id.d_popover_search);
		et.setSingleLine(true);
		et.setEllipsize(TextUtils.TruncateAt.END);
		et.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

		// Without the styler, fixed text appearances are used; with it, the selector takes the
		// segmented-control style.
		if ( !IxletecStyler.ixletecEnabled )
		{
			dayselector.setTextAppearance(getContext(), R.style.page_title);
			et.setTextAppearance(getContext(), R.style.edit_item);
		}
		else
			applyTextStyle(dayselector);
		
		IxletecStyler.applyStyle(listView, "view", "vcatalog", null, null);		

		// Styles all six day-view ids whichever layout is in use.
		applyButtonStyle((TextView) findViewById(R.id.d_popover_close));	
		applyTextStyle((TextView) findViewById(R.id.d_startover_day1));
		applyTextStyle((TextView) findViewById(R.id.d_startover_day2));
		applyTextStyle((TextView) findViewById(R.id.d_startover_day3));
		applyTextStyle((TextView) findViewById(R.id.d_startover_day4));
		applyTextStyle((TextView) findViewById(R.id.d_startover_left));
		applyTextStyle((TextView) findViewById(R.id.d_startover_right));

		// Use a dummy relative layout to get search style
		RelativeLayout relLayout = new RelativeLayout(getContext());
		IxletecStyler.applyStyle(relLayout, "search-bar", null, null, null);
		IxletecStyler.applyStyle(et, "text-field", null, "search", relLayout);

		if (emptyView != null)
			IxletecStyler.applyStyle(emptyView, "view", null, "filterEmpty", null);
	}

	/**
	 * Applies either the fixed bold grey appearance or the styler's segmented-control title style,
	 * depending on whether the styler is enabled.
	 */
	private void applyTextStyle(TextView tv)
	{
		if ( !IxletecStyler.ixletecEnabled )
		{
			tv.setTextAppearance(getContext(), R.style.s14_bold_grey);
		}
		else 
			IxletecStyler.applyStyle(tv, "segmented-control", null, "title", null);		
	}
}
