/*
 * Builds the rows of a content filter list from String arrays whose first entry is a key and whose
 * second is the row kind, "ITEM" or "HEADER". Item rows inflate a layout with a label and an
 * on/off toggle image; any other kind uses the list header layout, whose root view is itself the
 * label. Each item key is resolved against the shared CategoryFilter. Two fixed keys map to
 * localized texts and to the parental or entitlement flags, and any other key is matched to a
 * category id for its title and selection state. Every row is then styled through IxletecStyler.
 */
package com.lormeno.twintv.ui2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.CategoryFilter;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui.display.IxletecStyler;

import java.util.ArrayList;

public final class ContentFilterAdapter extends ArrayAdapter
{
    /**
     * Each element must be a String[] with at least two entries: [0] is the key or the header
     * text, [1] is the row kind.
     */
    private ArrayList items;
    private Context context;
    private CategoryFilter filter;
    
    public ContentFilterAdapter(final Context context, final ArrayList items, final CategoryFilter filter) {
        super(context, R.layout.listview_checklist_item, items);
        this.items = items;
        this.context = context;
        this.filter = filter;
    }
    
    /**
     * Builds or reuses the row for position n, sets its text and toggle image, then styles it. The
     * kind of view chosen here must match the row kind, because item holders and header holders
     * differ.
     */
    public final View getView(final int n, final View inflate, final ViewGroup viewGroup) {
        View view;
        ViewHolder tag = null;
        // A recycled view is only reused when its kind (item or header) matches the row
        reuseCheck: {
            // A recycled view is kept when an ITEM row gets a holder with a toggle, or a HEADER
            // row gets one without. For example, an ITEM row offered a recycled header view falls
            // through, and a new item view is inflated.
            if (inflate != null) {
                if (!((String[])this.items.get(n))[1].equals("ITEM") || ((ViewHolder)inflate.getTag()).toggle != null) {
                    if (!((String[])this.items.get(n))[1].equals("HEADER") || ((ViewHolder)inflate.getTag()).toggle == null) {
                        view = inflate;
                        break reuseCheck;
                    }
                }
            }
            view = null;
        }
        if (view == null) {
            final LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
            if (((String[])this.items.get(n))[1].equals("ITEM")) {
                final View inflate2 = layoutInflater.inflate(R.layout.listview_contentfilter_item, viewGroup, false);
                tag = new ViewHolder();
                tag.label = (TextView)inflate2.findViewById(R.id.listview_contentfilter_label);
                tag.toggle = (ImageView)inflate2.findViewById(R.id.listview_contentfilter_toggle);
                inflate2.setTag((Object)tag);
                view = inflate2;
            }
            else {
                final View inflate3 = layoutInflater.inflate(R.layout.listheader, viewGroup, false);
                tag = new ViewHolder();
                // The header layout's root is cast straight to TextView, so that layout must have
                // a TextView as its root; the null toggle marks the view as a header for the reuse
                // check above.
                tag.label = (TextView)inflate3;
                tag.toggle = null;
                inflate3.setTag((Object)tag);
                view = inflate3;
            }
        }
        final ViewHolder viewHolder = (ViewHolder)view.getTag();
        final String key = ((String[])this.items.get(n))[0];
        // Stays false for headers and for item keys that match no category, so such item rows show
        // the off image.
        boolean enabled = false;
        String text;
        if (((String[])this.items.get(n))[1].equals("ITEM")) {
            text = key;
            if (key.equals("ADULT_FILTER")) {
                text = (String)Application.getString(TextKey.filterPopupAdult);
                enabled = this.filter.isParentalControlEnabled();
            }
            else if (key.equals("LICENSE_FILTER")) {
                text = (String)Application.getString(TextKey.filterPopupLicenses);
                enabled = this.filter.isEntitlementCheckEnabled();
            }
            else {
                text = key;
                if (((String[])this.items.get(n))[1].equals("ITEM")) {
                    // Scans every category without stopping, so if two categories share the key,
                    // the last match sets both the title and the state; with no match, the raw key
                    // stays as the label.
                    for (int i = 0; i < this.filter.getCategories().size(); ++i) {
                        if (((ContentItem2)this.filter.getCategories().get(i)).getId().equals(key)) {
                            text = ((ContentItem2)this.filter.getCategories().get(i)).getTitle().toString();
                            enabled = this.filter.isCategorySelected(i);
                        }
                    }
                }
            }
        }
        else {
            text = key;
        }
        viewHolder.label.setText((CharSequence)text);
        // Only item rows have a toggle; its background is the on or the off drawable, depending on
        // the state found above.
        if (viewHolder.toggle != null) {
            tag = viewHolder;
            int backgroundResource;
            if (enabled) {
                backgroundResource = R.drawable.bttn_on_off_on;
            }
            else {
                backgroundResource = R.drawable.bttn_on_off_off;
            }
            tag.toggle.setBackgroundResource(backgroundResource);
        }
        final ViewHolder viewHolder2 = (ViewHolder)view.getTag();
        IxletecStyler.applyStyle(view, "view", "item", null, viewGroup);
        if (viewHolder2.toggle != null) {
            IxletecStyler.applyStyle(viewHolder2.label, "label", null, "title", view);
            IxletecStyler.applyStyle(viewHolder2.toggle, "label", null, "title", view);
        }
        else {
            // Headers are styled against a temporary RelativeLayout that is given the section
            // style and passed as the label's parent, instead of the row or the list.
            final RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
            IxletecStyler.applyStyle(relativeLayout, "view", "section", null, null);
            IxletecStyler.applyStyle(viewHolder2.label, "label", null, "title", relativeLayout);
        }
        return view;
    }
    
    public final int getCount() {
        return this.items.size();
    }
    
    private static final class ViewHolder
    {
        TextView label;
        ImageView toggle;
    }
}
