/*
 * Shows a popover for one item view, titled with the item's title and listing the menu items the
 * view reports as available. The list is taken once at construction; an anonymous adapter reads it
 * by position and asks the view factory to build each row with the screen state and level. On
 * start, a stylesheet is loaded before the base start and the popover styling run.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

import java.util.List;

/**
 * Popover listing the menu items that apply to an item view's item. Each row is built by the
 * screen's view factory at the given level and runs its own action when clicked.
 */
public final class ItemActionHelper extends PopupBase {
    /**
     * Read once at construction; the adapter and getCount share this list.
     */
    private final List items;

    public ItemActionHelper(Context context, final ViewFactory dataSource, final AppContext screenState,
            final ItemLevel level, AbstractMediaItemView itemView) {
        super(context);
        setScreenName("ItemActions");
        setButtonName("ActionButton");
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the popover layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.d_popover);
        ((TextView) findViewById(R.id.d_popover_title)).setText(itemView.getItem().getTitle());

        this.items = itemView.getAvailableMenuItems();
        ((ListView) findViewById(R.id.d_popover_list)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Rows have no ids of their own, so the position serves as the id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The recycled convertView goes to the factory together with the row's item.
                return dataSource.createView(convertView, screenState, (ContentItem2) items.get(position), level, null, parent);
            }
        });
        // Touching outside the popover dismisses it.
        setCanceledOnTouchOutside(true);
    }

    /**
     * The number of menu items offered.
     */
    public int getCount() {
        return items.size();
    }

    @Override
    protected void onStart() {
        loadCss("css/default.css");
        super.onStart();
        super.applyPopoverStyle();
    }
}
