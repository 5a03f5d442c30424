/*
 * Supplies pages for a ViewPager showing a catalog's items, with one extra page at each end: the
 * first page repeats the last item and the final page repeats the first. instantiateItem maps each
 * pager position to an item index, mirrors it for right-to-left layouts, and has the flipping
 * view's factory build the page with a context carrying that index. destroyItem removes the page
 * again, and since each page view is its own key, isViewFromObject compares by identity.
 */
package com.lormeno.twintv.ui2.views.items;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.ui.display.RtlHelper;

import java.util.Map;

final class FlippingCatalogPagerAdapter extends PagerAdapter {
    final FlippingCatalogView flippingView;
    AppContext dataRequest;
    Catalog catalog;
    Map itemMap;

    public FlippingCatalogPagerAdapter(FlippingCatalogView flippingView, AppContext request,
                                       Catalog node, Map styleData) {
        this.flippingView = flippingView;
        dataRequest = request;
        catalog = node;
        itemMap = styleData;
    }

    @Override
    public final int getCount() {
        // Two more than the item count, so 3 items give 5 pages, numbered 0 to 4.
        return 2 + catalog.loadItems().size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        int numItems = catalog.loadItems().size();
        int realPosition;

        // With 3 items, position 0 shows item 2, position 4 shows item 0, and positions 1 to 3
        // show items 0 to 2.
        if (position == 0) {
            realPosition = numItems - 1;
        } else if (position == numItems + 1) {
            realPosition = 0;
        } else {
            realPosition = position - 1;
        }

        // Right-to-left layouts mirror the index, so with 3 items index 0 becomes 2 and 2 becomes
        // 0.
        if (RtlHelper.isRtl()) {
            realPosition = numItems - realPosition - 1;
        }

        ContentItem2 item = (ContentItem2) catalog.loadItems().get(realPosition);
        // Each page gets its own derived context whose position is the mirrored item index.
        AppContext request = new AppContext(dataRequest, true);
        request.setPosition(realPosition);

        View itemView = flippingView.viewFactory.createView(
                        null, request, item, flippingView.itemLevel, itemMap, viewGroup);

        // A null view is returned to the pager without being added to it.
        if (itemView != null) {
            ((ViewPager) viewGroup).addView(itemView);
        }

        return itemView;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        ((ViewPager) viewGroup).removeView((View) object);
    }
}
