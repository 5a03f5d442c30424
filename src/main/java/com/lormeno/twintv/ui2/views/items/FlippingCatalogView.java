package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.ui.display.IxletecStyler;

import java.util.Map;

/**
 * Pager showing one promotion catalog an item at a time. The adapter adds one page at each end,
 * so flipping past the last item lands on a copy of the first and then jumps to the real one.
 * The shown page is kept per catalog id in the "positionStorage" map of the style data.
 */
public class FlippingCatalogView extends ViewPager {
    ViewFactory viewFactory;
    ItemLevel itemLevel;
    private Catalog catalog;

    public FlippingCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void bind(ViewFactory factory, AppContext request, ContentItem2 item, ItemLevel level, Map styleData) {
        viewFactory = factory;
        itemLevel = level;
        catalog = (Catalog) item;
        // The pages select within this column's catalog: their context is one level below request.
        setAdapter(new FlippingCatalogPagerAdapter(this, new AppContext(request.getScreen(), catalog, request), catalog, styleData));
        addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Once the pager rests on an end copy, it jumps without animation to the item
                // the copy shows: page 0 to the last item, page n + 1 to the first.
                if (state != SCROLL_STATE_IDLE) {
                    return;
                }
                int numItems = catalog.loadItems().size();
                if (getCurrentItem() == 0) {
                    setCurrentItem(numItems, false);
                } else if (getCurrentItem() == numItems + 1) {
                    setCurrentItem(1, false);
                }
            }
        });
        // A page stored on an earlier visit is shown again; otherwise the first item.
        Map positionStorage = (Map) styleData.get("positionStorage");
        Integer stored = positionStorage == null ? null : (Integer) positionStorage.get(catalog.getId());
        setCurrentItem(stored != null ? stored.intValue() : 1, false);
    }

    public final Catalog getCatalog() {
        return catalog;
    }

    // Moves on to the next page.
    final void flip() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    // Stores the shown page under the catalog id.
    public final void applyMap(Map positionStorage) {
        positionStorage.put(catalog.getId(), Integer.valueOf(getCurrentItem()));
    }

    // Styles the pager relative to the container it is shown in.
    public final void clearGroup(ViewGroup wrapper) {
        if (IxletecStyler.ixletecEnabled) {
            IxletecStyler.applyStyle(this, "view", IxletecStyler.describeItem(catalog), null, wrapper);
        }
    }
}
