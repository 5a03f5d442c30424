/*
 * Shows a channel's detail screen. onCreate restores the shared browse state through
 * takePendingAction, restarting the app when there is none, binds a ChannelAdapter built with the
 * epg.days.offset preference, and selects the stored row. onResume starts a Timer that runs a
 * ChannelRefreshTask on each full minute and then calls refreshContent, which writes the catalog
 * title into the channel selector. onPause cancels that timer. The left and right selector buttons
 * move the list one position, and updateArrows enables each arrow only when a neighbouring
 * position exists.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.views.components.MyListView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelDetail extends TwinTVBaseActivity {

	/**
	 * This is static, so it is shared by all instances and outlives a recreated activity. onCreate
	 * hands the previous value to takePendingAction.
	 */
	static AppContext browseState;
	Timer refreshTimer;
	TimerTask refreshTask;

	private TextView	titleView;
	private TextView	channelNameView;
	private MyListView channelList;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channeldetail);

		Bundle bundle = getIntent().getExtras();
		int actionCtr = bundle.getInt("actionCtr");
		browseState = takePendingAction(getIntent(), browseState);
		// This returns before any view is looked up or any adapter is set.
		if (browseState == null) {
			AppHelper.restartApp();
			return;
		}
		browseState.getCatalog().getTitle();

		titleView= (TextView) findViewById(R.id.page_title);
		channelList = (MyListView) findViewById(R.id.page_listview); 
		channelNameView= (TextView) findViewById(R.id.page_selectchannel);

		channelList.setScrollingCacheEnabled(false);

		Integer.parseInt(com.lormeno.twintv.data.utils.Preferences.getString("epg.days", "2"));
		// The preference is stored as a string, so a non-numeric value makes parseInt throw
		// NumberFormatException.
		int epgDaysOffset = Integer.parseInt(com.lormeno.twintv.data.utils.Preferences.getString("epg.days.offset", "0"));

		com.lormeno.twintv.ui.adapters.ChannelAdapter adapter = new com.lormeno.twintv.ui.adapters.ChannelAdapter(this,epgDaysOffset);
		channelList.setAdapter(adapter);

		//set initial list selection
		int selectedPosition = browseState.getRow();
		if (selectedPosition >= 0)
			channelList.setSelection(selectedPosition);
		// A negative row means no selection, so the arrows are set up as if position 0 were
		// selected.
		updateArrows((selectedPosition < 0) ? 0 : selectedPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//start timer
		refreshTimer = new Timer();
		// A cancelled Timer cannot be scheduled again, so each resume makes a new Timer and a new
		// task.
		refreshTask = new ChannelRefreshTask(this);
		//start on the next full minute, repeat every minute
		long time = (System.currentTimeMillis()/60/1000 + 1) * 60* 1000;
		Date onTheNextMinute = new Date(time);
		// Fixed-rate scheduling keeps later runs aligned to minute boundaries even if one run
		// starts late.
		refreshTimer.scheduleAtFixedRate(refreshTask, onTheNextMinute, 1 * 60 * 1000);
		refreshContent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//stop timer
		if(refreshTask!= null){
			refreshTask.cancel();
			refreshTask = null;
		}
		// This stops the timer's background thread, which the cancelled task alone would leave
		// running.
		refreshTimer.cancel();
	}

	@Override
	protected void onDestroy() {
		if (channelList != null)
			channelList.setAdapter(null);
		super.onDestroy();
	}

	/**
	 * Creates the list item for a channel.
	 */
	public final com.lormeno.twintv.ui.adapters.AdapterItem createChannelItem(final AppContext item,
			final Channel channel) {
		return new com.lormeno.twintv.ui.adapters.ChannelItem(this, item, channel);
	}


	@Override
	protected final void refreshContent() {
		channelNameView.setText(browseState.getCatalog().getTitle());
	}

	@Override
	public final AppContext getCurrentScreen() {
		return browseState;
	}

	// --------------------------------------------------------
	// user inputfeedback methods
	// --------------------------------------------------------

	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.page_selectchannel:
			new com.lormeno.twintv.ui.dialogs.ChannelSelectDialog(this, browseState).showAt(v);
			break;
		case R.id.page_selectchannel_left: {
			// The left arrow is disabled at position 0, so a click normally keeps pos at 0 or
			// above.
			int pos = channelList.getCurrentPosition() - 1;
			channelList.setSelection(pos);
			updateArrows(pos);
		}
		break;
		case R.id.page_selectchannel_right: {
			int pos = channelList.getCurrentPosition() + 1;
			channelList.setSelection(pos);
			updateArrows(pos);
		}
		break;
		}
	}


	private void updateArrows(final int pos) {
		View v1 = findViewById(R.id.page_selectchannel_left);
		View v2 = findViewById(R.id.page_selectchannel_right);

		// Position 0 is tested first, so a one-item list disables both arrows. Example: with 3
		// items, pos 2 enables left and disables right, and pos 1 enables both.
		if (pos ==0) {
			v1.setEnabled(false);
			v2.setEnabled(channelList.getAdapter().getCount() > 1);
		} else if (pos == channelList.getAdapter().getCount()-1) {
			v1.setEnabled(true);
			v2.setEnabled(false);
		} else {
			v1.setEnabled(true);
			v2.setEnabled(true);
		}

	}
}
