/*
 * Shows an EPG grid of channels across a window of days. onCreate restores the shared browse
 * state, sets an EpgAdapter, builds startTime and endTime from the epg.days and epg.days.offset
 * preferences, and starts either at the selected channel's event at the stored offset or at the
 * current time. The day arrows, the now button and horizontal item selection all set selectedTime
 * and post refreshRunnable to the handler. createEpgItem gives each row the start and end of the
 * window. While the activity is resumed, a Timer runs an EpgRefreshTask every 5 seconds.
 */
package com.lormeno.twintv.application;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.dialogs.DateTimePicker;
import com.lormeno.twintv.ui.views.ItemSelectionListener;
import com.lormeno.twintv.ui.views.components.HorizontalListView;
import com.lormeno.twintv.ui.views.components.MyListView;

import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class EpgDetail extends TwinTVBaseActivity implements ItemSelectionListener {

	MyListView channelList;
	TextView timeLabel;
	/**
	 * This is static and shared across instances, and it is passed back into takePendingAction.
	 */
	static AppContext browseState;
	/**
	 * The Handler is bound to the thread that constructs the activity, so posted refreshes run on
	 * that thread.
	 */
	final Handler handler = new Handler();
	DateTimePicker timePicker = null;
	private Runnable refreshRunnable = new EpgRefreshRunnable(this);

	/**
	 * startTime and endTime bound the viewable window, and selectedTime is the time currently
	 * shown.
	 */
	Time startTime, endTime, selectedTime;

	Timer refreshTimer;

	TimerTask refreshTask;

	/**
	 * Creates the list item for a channel.
	 */
	com.lormeno.twintv.ui.adapters.AdapterItem createEpgItem(final AppContext item, final Channel channel) {
		return new com.lormeno.twintv.ui.adapters.EpgItem(this, item, channel,
				com.lormeno.twintv.ui.views.items.CatalogType.CHANNEL, startTime, endTime, true);
	}

	/**
	 * Shows the selected day and enables the day arrows within the EPG range.
	 */
	void updateTimeLabel() {
		timeLabel.setText(com.lormeno.twintv.ui.display.DateFormatter.format(selectedTime,
				com.lormeno.twintv.ui.display.DateFormats.DAY_FORMAT));
		View left = findViewById(R.id.page_timemenu_left);
		View right = findViewById(R.id.page_timemenu_right);
		Time nextDay = new Time(selectedTime);
		nextDay.monthDay++;
		Time previousDay = new Time(selectedTime);
		previousDay.monthDay--;
		// The end is tested first, so when both neighbouring days fall outside the window, only
		// the right arrow is disabled. Example: with epg.days 2, a selected day one day after the
		// start has both neighbours inside, so both arrows stay enabled.
		if (nextDay.after(endTime)) {
			left.setEnabled(true);
			right.setEnabled(false);
		} else if (previousDay.before(startTime)) {
			left.setEnabled(false);
			right.setEnabled(true);
		} else {
			left.setEnabled(true);
			right.setEnabled(true);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epgdetail);

		// load data
		Bundle bundle = getIntent().getExtras();
		int actionCtr = bundle.getInt("actionCtr");
		browseState = takePendingAction(getIntent(), browseState);
		if (browseState == null) {
			Log.d("TWINTV", "EpgDetail.init actionCtr=" + actionCtr + ";"
					+ bundle.getInt("actionCtr", -1));
			AppHelper.restartApp();
			return;
		}
		browseState.getCatalog().getTitle();

		// views
		channelList = (MyListView) findViewById(R.id.page_listview);
		timeLabel = (TextView) findViewById(R.id.page_timemenu);
		channelList.setScrollingCacheEnabled(false);

		timePicker = new DateTimePicker(this);

		// reserve room for the longest expected day label
		Paint paint = timeLabel.getPaint();
		// The minimum width is the measured width of a wide sample label plus 8 px, so the label
		// keeps its width as the day text changes.
		timeLabel.setMinWidth((int) paint.measureText("WWW 30 WWW") + 8);

		EpgAdapter adapter = new EpgAdapter(this);
		channelList.setAdapter(adapter);

		int selectedPosition = browseState.getRow();
		if (selectedPosition >= 0)
			channelList.setSelection(selectedPosition);

		// start & endtime
		int epgDays = Integer.parseInt(com.lormeno.twintv.data.utils.Preferences.getString(
				"epg.days", "2"));
		int epgDaysOffset = Integer.parseInt(com.lormeno.twintv.data.utils.Preferences.getString(
				"epg.days.offset", "0"));

		startTime = new Time();
		long startPoint_now = com.lormeno.twintv.data2.util.TimeUtils.constructTimeFromHoursInUtc(
				(int) (System.currentTimeMillis() / 1000), 0, TimeZone.getDefault());
		// The helper was given seconds and its result is multiplied by 1000, because Time.set
		// takes milliseconds.
		startTime.set(startPoint_now * 1000L);
		startTime.monthDay += epgDaysOffset;
		// normalize rolls an overflowing day into the next month. Example: day 31 plus an offset
		// of 1 becomes day 1 of the following month.
		startTime.normalize(false);
		endTime = new Time(startTime);
		// With the defaults (2 days, offset 0), the window ends two days after startTime.
		endTime.monthDay += epgDays;
		endTime.normalize(false);
		selectedTime = new Time(startTime);

		// start at the selected event, or now
		Time now = new Time();
		// The offset indexes the events of the channel in the selected row; without a row, or
		// before the channel's events are loaded, there is no event to start at.
		int index = selectedPosition >= 0 ? browseState.getOffset() : -1;
		Channel ch = index >= 0 ? (Channel) browseState.getCatalog().getItems().get(selectedPosition) : null;
		// The size check keeps an offset past the end of the loaded events from indexing out of
		// bounds.
		if (ch != null && index < ch.getEvents().size()) {
			// Event start times are in seconds, so they are converted to milliseconds here.
			now.set(((Event) ch.getEvents().get(index)).getStart() * 1000L);
		} else {
			now.setToNow();
		}
		showTime(now);
	}

	@Override
	protected void onDestroy() {
		if (timePicker != null)
			timePicker.release();
		// A refresh the timer posted before onPause cancelled it would run on the views super.onDestroy clears.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected final void refreshContent() {
	}

	@Override
	public final AppContext getCurrentScreen() {
		return browseState;
	}

	@Override
	public final void onItemSelected(final HorizontalListView parent, final int position) {
		com.lormeno.twintv.ui.adapters.EpgItem adapter =
				(com.lormeno.twintv.ui.adapters.EpgItem) parent.getItemAdapter();
		// The time is read from the column that lies half the display's column count past the
		// selected position.
		Time selectedTime = adapter.getTimeAt(com.lormeno.twintv.ui.display.DisplayUtils.getColumnCount() / 2 + position);
		this.selectedTime = selectedTime;
		// Posting defers the refresh until the current selection callback has returned.
		handler.post(refreshRunnable);
	}

	void showTime(final Time time) {
		selectedTime = time;
		// The horizontal scroll position is reset before the refresh runs, so rows are drawn from
		// their start at the new time.
		HorizontalListView.resetScrollPosition();
		handler.post(refreshRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshTimer = new Timer("EpgOverview timer");
		refreshTask = new EpgRefreshTask(this);
		// The first run comes after 5000 ms, and each later run 5000 ms after the previous one.
		refreshTimer.scheduleAtFixedRate(refreshTask, 5000, 5 * 1000);
	}

	@Override
	protected void onPause() {
		// stop timer
		super.onPause();
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		// refreshTimer is only created in onResume, so it may still be null here.
		if (refreshTimer != null)
			refreshTimer.cancel();
	}

	// --------------------------------------------------------
	// user input feedback methods
	// --------------------------------------------------------

	public void onClick(final View v) {

		switch (v.getId()) {
		case R.id.page_timemenu:
			Log.d("TWINTV", "EpgOverview.onClick[page_timemenu]");
			timePicker.show(v);
			// The dismiss listener is registered again on every click, after the picker has been
			// shown.
			timePicker.setOnDismissListener(new TimePickerDismissListener(this));
			break;

		case R.id.page_timemenu_left: {
			Log.d("TWINTV", "EpgOverview.onClick[page_timemenu_left]");
			Time t2 = new Time(selectedTime);
			t2.monthDay--;
			showTime(t2);
			HorizontalListView.resetScrollPosition();
		}
			break;

		case R.id.page_timemenu_right: {
			Log.d("TWINTV", "EpgOverview.onClick[page_timemenu_right]");
			Time t2 = new Time(selectedTime);
			t2.monthDay++;
			showTime(t2);
		}
			break;
		case R.id.page_nowbutton: { // now
			Log.d("TWINTV", "EpgOverview.onClick[page_timemenu_right]");
			Time t2 = new Time(selectedTime);
			// A copy is set to now, so the current selectedTime object is not changed before
			// showTime replaces it.
			t2.setToNow();
			showTime(t2);
		}
			break;
		}
	}
}
