/*
 * A vertical list of catalog rows that builds its adapter in the background, can snap scrolling to
 * whole row heights, and refreshes itself on content notifications. setup stores the factory,
 * context and configuration, then starts a VListCatalogLoadTask. createAdapter can first gather
 * the plain items into one artificial catalog ahead of the sub-catalogs, and always wraps the
 * result in a VListCatalogAdapter with filtering disabled. The snapping state (previous scroll
 * state, last offset and snap position) carries over between onScrollStateChanged calls and stays
 * -1 until the first touch scroll ends.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.lormeno.twintv.Styleables;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.adapter.BaseListAdapter;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui2.listeners.HListListener;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class VListCatalogView extends ListView implements AbsListView.OnScrollListener, AbsListView.RecyclerListener, NotificationListener {
    /**
     * createAdapter replaces this when it builds an artificial group, so later getCatalog calls,
     * including in onNotification, see the regrouped catalog.
     */
    AppContext request;
    ViewFactory itemFactory;
    ItemLevel listener;
    int initialPosition;
    HListListener scrollListener;

    // Used for saving and restoring ListView state
    Parcelable savedState = null;

    // Snapping support
    boolean snapEnabled = false;
    /**
     * -1 means unset. After each snap, lastScrollOffset holds the target offset in pixels and
     * snapPosition the target row.
     */
    int scrollState = -1;
    int lastScrollOffset = -1;
    int snapPosition = -1;

    Runnable pendingAction = new VListCatalogNotifyRunnable(this);

    // Gesture detector
    private GestureDetector gestureDetector;

    // Configuration

    private int cacheSize;
    private int pageCount;
    private boolean groupRecords;
    private boolean notifyEnabled;

    public VListCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A transparent cache hint and no scrolling cache, so rows are drawn directly over the
        // background while scrolling.
        setCacheColorHint(0);
        setScrollingCacheEnabled(false);

        gestureDetector = new GestureDetector(context, new VListCatalogGestureListener(this));

        // Enable snapping if enabled in the attributes

        TypedArray ta = getContext().obtainStyledAttributes(attrs, Styleables.rowAttrs);
        // Snapping comes from the first attribute of the row styleable and is off by default.
        snapEnabled = ta.getBoolean(0, false);
        ta.recycle();

        // Image loading pauses only during flings (pauseOnScroll false, pauseOnFling true), and
        // the listener forwards scroll events to this view.
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, this));
        setRecyclerListener(this);

        // Over-scroll modes are available only from API 9 on.
        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    // Lifecycle

    public final void setup(ViewFactory itemFactory, AppContext request, ContentItem2 node,
                            ItemLevel listener, int initialPosition, int cacheSize, int pageCount,
                            boolean forceRequest, boolean groupCatalogs, boolean notifyEnabled) {
        // The node is only checked here; the items below come from the request's catalog.
        Assert.assertTrue(node instanceof Catalog);

        this.itemFactory = itemFactory;
        this.request = request;
        this.listener = listener;

        this.initialPosition = initialPosition;
        this.cacheSize = cacheSize;
        this.pageCount = pageCount;
        this.groupRecords = groupCatalogs;
        this.notifyEnabled = notifyEnabled;

        // The list counts as plain items only if none of the request catalog's entries is itself a
        // catalog.
        boolean isListOfItems = true;

        for (ContentItem2 item : (List<ContentItem2>) ((Catalog) this.request.getCatalog()).loadItems()) {
            if (item instanceof Catalog) {
                isListOfItems = false;
            }
        }

        // Set focus to appropriate
        if (isListOfItems && forceRequest) {
            // For a plain item list with forceRequest, the focus row comes from the request and
            // overrides the initialPosition argument; the request's row is then cleared to -1.
            this.initialPosition = request.getRow();
            request.setRow(-1);
        }

        VListCatalogLoadTask favoritesLoader = new VListCatalogLoadTask(this);
        favoritesLoader.start(new String[0]);
    }

    @Override
    protected void onAttachedToWindow() {
        // Listeners are registered only while the view is attached. setup must run before
        // attachment, because notifyEnabled is false until then.
        if (notifyEnabled) {
            NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
            NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (notifyEnabled) {
            NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
            NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
        }

        super.onDetachedFromWindow();
    }

    public final void enableSnap() {
        snapEnabled = true;
    }

    public final BaseListAdapter createAdapter() {
        Catalog node = (Catalog) request.getCatalog();

        // Entries [A, C1, B, C2], where C1 and C2 are catalogs, become [group(A, B), C1, C2]. If
        // there are no plain items, the node stays unchanged.
        if (groupRecords) {
            // Group channels and catalogs
            List items = new ArrayList();
            List channels = new ArrayList();

            for (ContentItem2 item : (List<ContentItem2>) node.loadItems()) {
                if (item instanceof Catalog) {
                    channels.add((Catalog) item);
                } else {
                    items.add(item);
                }
            }

            if (items.size() > 0) {
                // Create an artificial group
                Catalog group = new Catalog(items);
                // The artificial group takes the selected flag of the original node.
                group.setSelected(node.isSelected());
                channels.add(0, group);
                node = new Catalog(channels);
                // The request is swapped for one whose catalog is the regrouped node; screen and
                // parent are kept.
                request = new AppContext(this.request.getScreen(), node, this.request.getParent());
            }
        }

        VListCatalogAdapter adapter = new VListCatalogAdapter(this, node);
        adapter.disableFilter();
        return adapter;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disable scrolling in the middle of the scroll
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            // Returning false during a fling leaves touches to the children. scrollState is
            // updated only while snapping is enabled, so without snapping this check never
            // applies.
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The restored state is also kept in savedState.
        savedState = state;
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // A row going to the scrap heap has its EPG channel view refreshed if it contains one;
        // other rows are ignored.
        EpgChannelView channelView = (EpgChannelView) view.findViewById(R.id.epgchannelview);
        if (channelView != null) {
            channelView.refreshChannel();
        }
    }

    @Override
    public void onScroll(AbsListView qview, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState2) {
        if (!snapEnabled) {
            return;
        }

        // A snap is computed only when a touch scroll ends, whether the finger lifts to idle or
        // the scroll turns into a fling.
        if ((scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                && scrollState2 == OnScrollListener.SCROLL_STATE_IDLE)
                || (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                && scrollState2 == OnScrollListener.SCROLL_STATE_FLING)) {
            // The first child's height stands for every row, so the math assumes rows of equal
            // height.
            int h = getChildAt(0).getHeight();
            Rect vr = new Rect();
            getChildAt(0).getDrawingRect(vr);
            offsetDescendantRectToMyCoords(getChildAt(0), vr);

            // Compute first view and its offset
            int currentIndex = getFirstVisiblePosition();
            // The approximate scroll distance in pixels: row index times height, plus how far the
            // first row sits above the top, where vr.top is negative.
            int currentOffset = getFirstVisiblePosition() * h - vr.top;

            // Determine percentage of first view that is not fully visible
            int percent = vr.top <= 0 && vr.top >= -h ? 100 * Math.abs(vr.top) / h : 0;
            // With h = 200, a vr.top of -197 gives 98 percent and the row is kept; -198 gives 99,
            // so the next row counts as first.
            if (percent > 98) // Ignore/discard top view if more than 98% is gone
            {
                currentIndex++;
            }

            // Initialize parameters if necessary
            if (lastScrollOffset == -1) {
                // The first snap takes the current row as its starting point.
                lastScrollOffset = currentIndex * h;
            }

            if (snapPosition == -1) {
                snapPosition = currentIndex;
            }

            // Move the snap position by one view on a fling or when dragged over 20% of the view height
            int newPosition = snapPosition;
            // With h = 200, snapPosition 3 and lastScrollOffset 600, a drag to 630 is 30 pixels,
            // under the 40-pixel limit, so the row stays 3. A drag to 680, or any fling, moves it
            // by the sign of the difference, giving row 4.
            boolean moved = scrollState2 == OnScrollListener.SCROLL_STATE_FLING
                            || Math.abs(currentOffset - lastScrollOffset) > 0.2 * h;

            if (moved) {
                newPosition = snapPosition + (int) Math.signum(currentOffset - lastScrollOffset);
            }

            int newOffset = newPosition * h;
            new StringBuilder("onScrollStateChanged prev=").append(snapPosition).append("/").append(lastScrollOffset)
            .append("; current=").append(currentIndex).append("/").append(currentOffset)
            .append("; new=").append(newPosition).append("/").append(newOffset);
            // Scroll as necessary
            int delta = (newOffset - currentOffset) % h;
            // delta is the remainder to the target row: target 800 from 680 gives 120, and target
            // 600 from 630 gives -30. The duration scales with distance, at 700 ms per full screen
            // height.
            int duration = Math.abs(delta * 700 / DisplayUtils.getScreenHeight());

            // Perform scrolling action if needed
            if (Math.abs(delta) > 1) {
                // Moves of one pixel or less are not posted.
                post(new VListCatalogScrollRunnable(this, delta, duration));
            }

            // Track position and offset
            lastScrollOffset = currentOffset + delta;
            // The tracking assumes the posted scroll finishes, so 680 + 120 = 800 and the snap row
            // is 800 / 200 = 4.
            snapPosition = (currentOffset + delta) / h;
        }

        scrollState = scrollState2;
    }

    /**
     * Applies the same 98 percent rule as snapping, without a scroll event; with no children it
     * returns the plain first visible position.
     */
    public final int getSnappedFirstPosition() {
        int index = super.getFirstVisiblePosition();
        View top = getChildAt(0);

        if (top != null) {
            int h = top.getHeight();
            Rect vr = new Rect();
            top.getDrawingRect(vr);
            offsetDescendantRectToMyCoords(top, vr);

            // Determine percentage of first view that is not fully visible
            int percent = vr.top <= 0 && vr.top >= -h ? 100 * Math.abs(vr.top) / h : 0;
            if (percent > 98) // Ignore/discard top view if more than 98% is gone
            {
                index++;
            }
        }

        return index;
    }

    public final void setScrollListener(HListListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onNotification(Notification notification) {
        Catalog node = (Catalog) request.getCatalog();

        if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
            // The catalog itself decides whether the content change concerns it, and a data
            // refresh is posted to the main handler only if it reports one.
            if (node.handleContentChange((ContentNotification) notification)) {
                try {
                    AppHelper.getMainHandler().post(new VListCatalogNotifyDataRunnable(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (notification.getType() == NotificationType.NTF_CONTENTFILTER_CHANGED) {
            // Adapt view when the content filter has been changed
            post(new VListCatalogLayoutRunnable(this));

            // Besides the layout update posted on this view, an empty-state update is posted on
            // the main handler; a failure there is printed and the notification still returns.
            try {
                AppHelper.getMainHandler().post(new VListCatalogEmptyRunnable(this, this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public final void trackView(ViewGroup parent) {
        IxletecStyler.applyStyle(this, (String) "view", "vCatalog", (String) null, parent);
    }
}
