/*
 * Popup that lets the user tick one entry of a list, using CheckListAdapter beneath a subtitle
 * header. Taps update selectedDay and the adapter's checked row. The choice is written to the
 * settings properties under DAY_SELECTION only when the close button is pressed, so dismissing by
 * touching outside leaves the stored value unchanged. Styling comes from a popup stylesheet loaded
 * in onStart, then from the base popover style, the close button style, and a header style chosen
 * by whether IxletecStyler is enabled.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui2.adapters.CheckListAdapter;

import java.util.ArrayList;

public final class CheckListDialog extends PopupBase implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private AppContext settings;
    private ListView listView;
    private TextView headerView;
    private CheckListAdapter adapter;
    /**
     * Index into the adapter's list, excluding the header row.
     */
    private int selectedDay;
    
    public CheckListDialog(final Context context, final AppContext settings, final CharSequence text, final ArrayList list, final int selectedDay) {
        // Large screens get the dialog theme; other screens get the plain platform theme.
        super(context, DisplayUtils.isXLargeScreen() ? android.R.style.Theme_Dialog : android.R.style.Theme);
        this.setScreenName("CheckListmenu");
        this.setButtonName(Application.getString(TextKey.genClose));
        this.requestWindowFeature(1);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(R.layout.d_checklist_popup);
        this.selectedDay = selectedDay;
        this.settings = settings;
        final TextView textView = (TextView)this.findViewById(R.id.d_popover_close);
        textView.setText(Application.getString(TextKey.genClose));
        textView.setOnClickListener((View.OnClickListener)this);
        ((TextView)this.findViewById(R.id.d_popover_title)).setText(text);
        this.listView = (ListView)this.findViewById(R.id.d_popover_list);
        this.headerView = (TextView)View.inflate(context, R.layout.listheader, null);
        this.headerView.setText(Application.getString(TextKey.popupDSSelectADaySubtitle));
        // The header is added before setAdapter, which older platform versions require.
        this.listView.addHeaderView((View)this.headerView);
        this.adapter = new CheckListAdapter(context, list, this.selectedDay);
        this.listView.setAdapter(this.adapter);
        this.listView.setSelection(this.selectedDay);
        this.listView.setOnItemClickListener((AdapterView.OnItemClickListener)this);
        this.setCanceledOnTouchOutside(true);
    }
    
    /**
     * The stylesheet is loaded before the base onStart and before applyPopoverStyle runs.
     */
    protected final void onStart() {
        this.loadCss("css/popups/checkMarkPopup.css");
        super.onStart();
        this.applyPopoverStyle();
    }
    
    public final void onClick(final View view) {
        switch (view.getId()) {
            case R.id.d_popover_close: {
                this.settings.getProperties().put("DAY_SELECTION", this.selectedDay);
                this.dismiss();
            }
            default: {}
        }
    }
    
    public final void onItemClick(final AdapterView adapterView, final View view, final int n, final long n2) {
        // Subtracts the header count so the index matches the adapter. With one header, tapping
        // list position 3 selects entry 2; tapping the header itself gives -1, which checks no
        // row.
        this.selectedDay = n - this.listView.getHeaderViewsCount();
        this.adapter.setSelectedPosition(this.selectedDay);
        this.adapter.notifyDataSetChanged();
    }
    
    /**
     * Extends the base style with the close button and the header. With the styler, the header is
     * styled against a temporary section layout; otherwise a fixed text appearance is applied.
     */
    @Override
    public final void applyPopoverStyle() {
        super.applyPopoverStyle();
        this.applyButtonStyle((TextView)this.findViewById(R.id.d_popover_close));
        if (IxletecStyler.ixletecEnabled) {
            final RelativeLayout view = new RelativeLayout(this.getContext());
            IxletecStyler.applyStyle(view, "view", "section", null, null);
            IxletecStyler.applyStyle(this.headerView, "label", null, "title", view);
        }
        else {
            this.headerView.setTextAppearance(this.getContext(), R.style.s16_bold_white_shadow_black);
        }
    }
}
