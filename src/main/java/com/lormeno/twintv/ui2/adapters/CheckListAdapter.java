/*
 * Renders a single-choice list of text labels: the row at selectedPosition shows a check mark and
 * the selected colour, and every other row shows an empty mark and the other colour. Each row is
 * inflated once, and its two TextViews are cached in a ViewHolder tag so recycled rows skip the
 * lookups. When IxletecStyler is enabled, the row and its labels are marked selected, styled by
 * the styler and coloured from the label's styled ColorStateList; otherwise fixed colours are set
 * directly. Callers change the choice with setSelectedPosition and must then notify the adapter so
 * the rows redraw.
 */
package com.lormeno.twintv.ui2.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.ui.display.IxletecStyler;

import java.util.ArrayList;

public final class CheckListAdapter extends ArrayAdapter
{
    /**
     * Labels shown one per row; getView casts each element to CharSequence, so every element must
     * hold text.
     */
    private ArrayList items;
    private Context context;
    /**
     * Adapter index of the checked row; a value that matches no row, such as -1, leaves every row
     * unchecked.
     */
    private int selectedPosition;
    
    public CheckListAdapter(final Context context, final ArrayList items, final int selectedPosition)
    {
        super(context, R.layout.listview_checklist_item, items);
        this.items = items;
        this.context = context;
        this.selectedPosition = selectedPosition;
    }
    
    private static final class ViewHolder
    {
        TextView label;
        TextView checkmark;
    }
    
    /**
     * Reuses the given row view when there is one, otherwise inflates a row and attaches a
     * ViewHolder. It then sets the label from items[n] and applies the checked or unchecked look.
     * Both branches must reset the mark and the colours, because a recycled view may still carry
     * another row's state.
     */
    @Override
    public final View getView(final int n, View view, final ViewGroup viewGroup) {
        if (view == null) {
            view = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.listview_checklist_item, viewGroup, false);
            final ViewHolder tag = new ViewHolder();
            tag.label = (TextView)view.findViewById(R.id.listview_checklist_label);
            tag.checkmark = (TextView)view.findViewById(R.id.listview_checklist_checkmark);
            view.setTag((Object)tag);
        }
        final ViewHolder viewHolder = (ViewHolder)view.getTag();
        viewHolder.label.setText((CharSequence)this.items.get(n));
        final ViewHolder viewHolder2 = (ViewHolder)view.getTag();
        if (IxletecStyler.ixletecEnabled) {
            if (n == this.selectedPosition) {
                viewHolder2.checkmark.setText((CharSequence)"✓");
                view.setSelected(true);
                viewHolder2.label.setSelected(true);
                viewHolder2.checkmark.setSelected(true);
            }
            else {
                viewHolder2.checkmark.setText((CharSequence)"");
                view.setSelected(false);
                viewHolder2.label.setSelected(false);
                viewHolder2.checkmark.setSelected(false);
            }
            // Styling runs after the selected flags are set and before the colours are read, so
            // the colour list read below is the one this styling pass leaves on the label.
            IxletecStyler.applyStyle(view, "view", "item", null, viewGroup);
            IxletecStyler.applyStyle(viewHolder2.label, "label", null, "title", view);
            IxletecStyler.applyStyle(viewHolder2.checkmark, "label", null, "title", view);
            // Pick the styled colour for the selected or the active state
            final ColorStateList textColors = viewHolder2.label.getTextColors();
            // getColorForState returns the colour for the given state, and falls back to the
            // second argument when no entry of the list matches that state.
            if (n == this.selectedPosition) {
                viewHolder2.label.setTextColor(textColors.getColorForState(new int[] { android.R.attr.state_selected }, -16777216));
                viewHolder2.checkmark.setTextColor(textColors.getColorForState(new int[] { android.R.attr.state_selected }, -16777216));
            }
            else {
                viewHolder2.label.setTextColor(textColors.getColorForState(new int[] { android.R.attr.state_active }, -6710887));
                viewHolder2.checkmark.setTextColor(textColors.getColorForState(new int[] { android.R.attr.state_active }, -6710887));
            }
        }
        else if (n == this.selectedPosition) {
            viewHolder2.label.setTextColor(-16777216);
            viewHolder2.checkmark.setTextColor(-16777216);
            viewHolder2.checkmark.setText((CharSequence)"✓");
        }
        else {
            viewHolder2.label.setTextColor(-6710887);
            viewHolder2.checkmark.setTextColor(-6710887);
            viewHolder2.checkmark.setText((CharSequence)"");
        }
        return view;
    }
    
    /**
     * Counts from the field rather than the superclass; both refer to the list passed to the
     * constructor.
     */
    public final int getCount() {
        return this.items.size();
    }
    
    /**
     * Only stores the index; the caller must call notifyDataSetChanged, as CheckListDialog does,
     * for the visible rows to pick it up.
     */
    public final void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
