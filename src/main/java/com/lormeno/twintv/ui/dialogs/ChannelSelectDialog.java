/*
 * The popup lists the titles of the catalog's items and hands a picked position straight to the
 * activity's page_listview. The position is not translated, so a pick selects the right channel
 * only while both lists have the same items in the same order. The close button and a touch
 * outside only dismiss the popup. showAt puts the window's top-left corner at the anchor's
 * bottom-left corner.
 */
package com.lormeno.twintv.ui.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialogs.PopupBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup of the old channel detail screen: the channels of the current catalog by title. Picking
 * one selects its row in the screen's list.
 */
public final class ChannelSelectDialog extends PopupBase implements AdapterView.OnItemClickListener, View.OnClickListener {
    private final Activity activity;

    public ChannelSelectDialog(Activity activity, AppContext state) {
        super(activity);
        this.activity = activity;
        setScreenName("ChannelMenu");
        setButtonName("Channelspinnerbutton");
        // Window features must be requested before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window, only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.d_checklist_popup);
        ((TextView) findViewById(R.id.d_popover_title)).setText(state.getCatalog().getTitle());
        TextView close = (TextView) findViewById(R.id.d_popover_close);
        close.setText(Application.getString(TextKey.genClose));
        close.setOnClickListener(this);

        List<CharSequence> titles = new ArrayList<CharSequence>();
        // Every catalog item must be a ContentItem2. The titles keep the catalog's order, and that
        // order is what lets onItemClick pass the position on unchanged.
        for (Object channel : state.getCatalog().getItems()) {
            titles.add(((ContentItem2) channel).getTitle());
        }
        ListView list = (ListView) findViewById(R.id.d_popover_list);
        list.setAdapter(new ArrayAdapter<CharSequence>(activity, R.layout.search_proposals, titles));
        list.setOnItemClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    /** Opens below the anchor. */
    public void showAt(View anchor) {
        Rect rect = new Rect();
        // Screen coordinates of the anchor's visible part.
        anchor.getGlobalVisibleRect(rect);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // With LEFT|TOP gravity, x and y count from the screen's top-left corner; an anchor at
        // (100,40)-(300,90) gives x=100 and y=90.
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = rect.left;
        lp.y = rect.bottom;
        getWindow().setAttributes(lp);
        show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ListView) activity.findViewById(R.id.page_listview)).setSelection(position);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
