package com.lormeno.twintv.application;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lormeno.twintv.d3.R;

import java.util.TimerTask;

/**
 * Timer task of ChannelDetail: shows the channel rows again on the UI thread, so the running events
 * move on.
 */
final class ChannelRefreshTask extends TimerTask {
    final ChannelDetail activity;

    ChannelRefreshTask(ChannelDetail activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseAdapter) ((ListView) activity.findViewById(R.id.page_listview)).getAdapter()).notifyDataSetChanged();
            }
        });
    }
}
