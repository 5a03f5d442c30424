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
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.display.IxletecStyler;

import java.util.Map;

/**
 * Pager showing one promotion catalog an item at a time. The adapter adds one page at each end,
 * so flipping past the last item lands on a copy of the first and then jumps to the real one.
 * The shown page is kept per catalog id in the "positionStorage" map of the style data. As
 * HListCatalogView and VListCatalogView do, the pager follows content notifications: one that its
 * catalog takes (a Like changes the recommendations) resets the catalog, and the pages show its
 * new items from the first.
 */
public class FlippingCatalogView extends ViewPager implements NotificationListener {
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
        // A catalog fetched from a source (the recommendations) is fetched again each time it is
        // shown: the shared catalog kept its first items, and a change while no pager listened (a
        // Like on a film, Highlights closed) reached no catalog.
        if (catalog.getQuery().isValid()) {
            catalog.reset();
        }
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onNotification(Notification notification) {
        // Ignored until bind has set a catalog. The pages are built again on the UI thread, with a
        // new adapter of the same request and style data (a ViewPager keeps the pages it has).
        if (catalog != null && notification.getType() == NotificationType.NTF_CONTENT_CHANGED
                && catalog.handleContentChange((ContentNotification) notification)) {
            post(new Runnable() {
                @Override
                public void run() {
                    FlippingCatalogPagerAdapter shown = (FlippingCatalogPagerAdapter) getAdapter();
                    setAdapter(new FlippingCatalogPagerAdapter(FlippingCatalogView.this, shown.dataRequest, catalog, shown.itemMap));
                    setCurrentItem(1, false);
                }
            });
        }
        return false;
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
