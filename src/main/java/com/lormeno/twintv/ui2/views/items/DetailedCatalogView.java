package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui2.interfaces.Refreshable;

/**
 * One column of a column screen: the catalog's title (an EPG day's day and date) over its items
 * in a vertical list, each cell built by the screen at LEVEL3ITEM.
 */
public class DetailedCatalogView extends RelativeLayout implements Refreshable {
    private final TextView titleView;
    private final VListCatalogView listView;

    public DetailedCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setId(R.id.column_title);
        titleView.setTextAppearance(context, R.style.column_title_part1);
        titleView.setSingleLine(true);
        titleView.setPadding(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView = new VListCatalogView(context, null);
        LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listParams.addRule(BELOW, R.id.column_title);
        addView(listView, listParams);
    }

    public void bind(ViewFactory factory, AppContext context, ContentItem2 item) {
        // the day columns are told apart by this title, which ColumnDetail.buildDayCatalog gives
        titleView.setText(item.getTitle());
        AppContext column = new AppContext(context.getScreen(), (Catalog) item, context);
        // the cells read the row's properties (ColumnDetail: each event's index in its channel)
        column.getProperties().putAll(context.getProperties());
        listView.setup(factory, column, item,
                ItemLevel.LEVEL3ITEM, 0, 0, 0, false, false, true);
    }

    /**
     * Shows the current state of every item cell in the column again.
     */
    @Override
    public void refresh() {
        refreshItems(listView);
    }

    private static void refreshItems(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbstractMediaItemView)
                ((AbstractMediaItemView) child).refresh();
            else if (child instanceof ViewGroup)
                refreshItems((ViewGroup) child);
        }
    }

    public void applyTemplate(ViewGroup parent) {
        if (IxletecStyler.ixletecEnabled)
            IxletecStyler.applyStyle(listView, "view", "vcatalog", null, parent);
    }

    /**
     * Drops the images held in memory for the columns when a screen goes to the background.
     */
    public static void releaseResources() {
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().clearMemoryCache();
    }
}
