package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.ui.adapters.AdapterItem;
import com.lormeno.twintv.ui.views.items.EpgChannelStyle;
import com.lormeno.twintv.ui.views.items.EpgChannelView;

import java.util.List;

/**
 * The rows of EpgDetail, one per channel of the current catalog: the channel over its events.
 * Each row gets the window of the moment it is made, so a refresh rebuilds the rows.
 */
final class EpgAdapter extends AdapterItem {
    final EpgDetail activity;

    EpgAdapter(EpgDetail activity) {
        this.activity = activity;
    }

    private List getChannels() {
        return EpgDetail.browseState.getCatalog().getItems();
    }

    @Override
    public int getCount() {
        List channels = getChannels();
        return channels != null ? channels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getChannels().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Channel channel = (Channel) getItem(position);
        AppContext rowState = new AppContext(EpgDetail.browseState.getMenuGroup(), channel, EpgDetail.browseState);
        EpgChannelView header = (EpgChannelView) View.inflate(activity, R.layout.epgchannelview, null);
        header.bindChannel(rowState, channel, EpgChannelStyle.DEFAULT);
        return createRow(activity, header, activity.createEpgItem(rowState, channel),
                activity.getResources().getDimensionPixelSize(R.dimen.epgeventview_height));
    }
}
