/*
 * A vertical scroll view that holds up to five catalog columns, each built by the item factory
 * into a fixed container of the inflated layout. bind creates the column views and leaves the
 * whole view invisible. showCatalog either starts an init thread on first use or, once the static
 * initialized flag is set, makes the view visible, scrolls it to the top and schedules
 * autoScroller. autoScroller is rescheduled on every touch and is paused or resumed by
 * stopAutoScroll and startAutoScroll. A separate PromotionAutoScrollTimer is replaced on each
 * startPromotionAutoScroller call.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.display.GestureListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class PromotionCatalogView extends ScrollView {
    /**
     * Static, so all instances share it: once onContentScrollable sets it, showCatalog on any
     * instance skips the init thread.
     */
    static boolean initialized = false;
    List itemViews;
    int selectedIndex = -1;
    FlippingCatalogRotator autoScroller = new FlippingCatalogRotator(this);
    private ItemLevel catalogListener;
    private GestureDetector gestureDetector;
    private Runnable pendingAutoScrollStart;
    private PromotionAutoScrollTimer autoScrollTimer;

    // Starts the initialization on first use, otherwise shows the catalog and restarts auto-scrolling
    static void showCatalog(PromotionCatalogView view) {
        if (!initialized) {
            new PromotionCatalogInitThread(view).start();
        } else {
            if (view.getVisibility() != VISIBLE) {
                view.setVisibility(VISIBLE);
            }
            view.scrollTo(0, 0);
            // Auto-scrolling starts three seconds after the catalog is shown.
            view.scheduleAutoScroll(3000);
        }
    }

    public PromotionCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(AppHelper.getActivity(), R.layout.view_promotioncatalog, this);
        // -1 in both dimensions is MATCH_PARENT, so the view fills its frame parent.
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public final void bind(ViewFactory itemFactory, AppContext request, final ContentItem2 item, final ItemLevel listener) {
        // Only catalogs are accepted, and each of their first five items is cast to Catalog below.
        Assert.assertTrue(item instanceof Catalog);
        catalogListener = listener;
        List items = ((Catalog) item).loadItems();
        itemViews = new ArrayList();

        int[] columns = {R.id.promo_catalog1, R.id.promo_catalog2, R.id.promo_catalog3,
                         R.id.promo_catalog4, R.id.promo_catalog5
                        };

        // One item per column id, at most five. With 7 items, items 5 and 6 are skipped; with 2
        // items, the last three columns stay empty.
        for (int n = 0; n < Math.min(items.size(), 5); n++) {
            boolean isTop = n == 0;
            ViewGroup column = (ViewGroup) PromotionCatalogView.this.findViewById(columns[n]);
            AppContext nodeRequest = new AppContext(request, true);
            nodeRequest.setPosition(n);
            Map styleData = new HashMap();
            // Only the first column's style map has isTop set to true.
            styleData.put("isTop", isTop);

            View itemView = itemFactory.createView(null, nodeRequest, (Catalog) items.get(n), listener, styleData, column);
            column.addView(itemView);
            itemViews.add(itemView);
        }

        // The view stays invisible after binding until showCatalog makes it visible.
        setVisibility(INVISIBLE);
    }

    final void scheduleAutoScroll(int delay) {
        // Removing any pending run first leaves a single pending autoScroller, so repeated calls
        // push it later instead of stacking runs.
        removeCallbacks(autoScroller);
        postDelayed(autoScroller, delay);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        new StringBuilder("PromotionCatalogView.onInterceptTouchEvent ").append(event.getAction());
        // Every intercepted touch moves the next auto-scroll six seconds out.
        scheduleAutoScroll(6000);
        // The event is intercepted only if both agree. Because of the short-circuit, the gesture
        // detector sees the event only when the superclass returns true.
        return super.onInterceptTouchEvent(event) && gestureDetector.onTouchEvent(event);
    }

    /**
     * Called by the auto scroll timer once the content is taller than the view; from then on
     * showCatalog shows the catalog directly.
     */
    static void onContentScrollable() {
        initialized = true;
    }

    // Scrolls the content back to the top over two seconds, then rotates the flipping catalogs.
    final void startPromotionAutoScroller() {
        // Cancelling the previous timer keeps at most one of them running.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        autoScrollTimer = new PromotionAutoScrollTimer(this);
        autoScrollTimer.start();
    }

    public final void stopAutoScroll() {
        // Stops every source of auto-scrolling: it pauses the rotator, drops its posted runs and
        // the delayed start, and cancels the timer.
        autoScroller.pause();
        removeCallbacks(autoScroller);
        removeCallbacks(pendingAutoScrollStart);
        pendingAutoScrollStart = null;
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    public final void startAutoScroll() {
        autoScroller.resume();
        removeCallbacks(pendingAutoScrollStart);
        // The start happens one second later through PromotionCatalogRunnable, and any earlier
        // pending start is removed so that only the latest one runs.
        pendingAutoScrollStart = new PromotionCatalogRunnable(this);
        postDelayed(pendingAutoScrollStart, 1000L);
    }

    public final void applyMapToFlippingViews(Map fullyrated) {
        // bind must have run first, because itemViews is created only there; columns that are not
        // FlippingCatalogViews are skipped.
        for (View view : (List<View>) itemViews) {
            if (view instanceof FlippingCatalogView) {
                ((FlippingCatalogView) view).applyMap(fullyrated);
            }
        }
    }
}
