/*
 * Stand-in for AbsHListView of sephiroth74's horizontal list view (it.sephiroth.android.library),
 * which no Maven repository serves; the tree calls a fork of it that takes project types. Written
 * from the tree's calls: lays out its adapter's views in a row, recycles them, scrolls by drag and
 * fling (optionally snapping to an item), keeps a selection and reports clicks, selection,
 * scrolling, scroll stops and attachment to its listeners.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.lormeno.twintv.ui.views.HListScrollListener;
import com.lormeno.twintv.ui2.listeners.HListListener;
import com.lormeno.twintv.ui2.views.ItemClickListener;

import java.util.ArrayList;

/**
 * Keeps the visible children as one unbroken run of adapter positions from mFirstPosition, whose
 * left edge is mFirstLeft. onLayout places that run again, and fillGaps, called after each move,
 * drops children that leave the width and fills the space on either side with views from the
 * adapter, reusing views from a scrap list for each view type. Touch drags, flings, snaps and
 * smooth scrolls all move the run through trackMotionScroll, which holds the ends of the list
 * within the overscroll distance and reports when it stopped a move short, which ends an
 * animation. A data-set change sets mDataChanged, so the next layout recycles every child and
 * rebuilds from the remembered left edge. A tap that is not a drag selects the item under it and
 * performs its click, and one static HListListener, shared by every list, hears of selections,
 * scroll stops and attachments.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    /** One listener for every list: told of user selections, scroll stops and attachment. */
    private static HListListener sHListListener;

    /** The action mode of a multi-choice session (see it.sephiroth.android.library.a.a.MultiChoiceModeWrapper). */
    public ActionMode mChoiceActionMode;
    /** Set when the adapter's data changed; the next layout rebuilds every child. */
    public boolean mDataChanged;

    ListAdapter mAdapter;
    /** Adapter position of the first child and that child's left edge. */
    int mFirstPosition;
    int mFirstLeft;
    int mSelectedPosition = INVALID_POSITION;
    int mDividerWidth;
    private int mOverscrollDistance;
    private SnapMode mSnapMode = SnapMode.NONE;
    private Drawable mSelector;
    private int mFocusable;
    private HListScrollListener mScrollListener;
    private ItemClickListener mItemClickListener;

    private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            rememberSyncState();
            refreshFocusable();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    private static final int ANIM_FLING = 0;
    private static final int ANIM_SNAP = 1;
    private static final int ANIM_SMOOTH = 2;
    private final Scroller mScroller;
    private int mAnimKind;
    private int mScrollerLastX;
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            int incremental = x - mScrollerLastX;
            mScrollerLastX = x;
            boolean atEdge = incremental != 0
                    && (mAnimKind == ANIM_FLING ? scrollByUser(x, incremental) : trackMotionScroll(x, incremental));
            if (more && !atEdge) {
                postOnAnimation(this);
                return;
            }
            mScroller.abortAnimation();
            if (mAnimKind == ANIM_FLING) {
                scrollStopped();
            } else if (mAnimKind == ANIM_SNAP && sHListListener != null) {
                sHListListener.onScrollStopped(AbsHListView.this);
            }
        }
    };

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
        setFocusable(true);
    }

    public static void setHListListener(HListListener listener) {
        sHListListener = listener;
    }

    public void setOnScrollListener(HListScrollListener listener) {
        mScrollListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    /** How far, in px, the first item may be scrolled right of the left edge and the last item left of the right edge. */
    public void setOverscrollDistance(int distance) {
        mOverscrollDistance = distance;
    }

    public void setSnapMode(SnapMode mode) {
        mSnapMode = mode;
    }

    public void setSelector(Drawable selector) {
        if (mSelector != null) {
            mSelector.setCallback(null);
        }
        mSelector = selector;
        if (selector != null) {
            selector.setCallback(this);
        }
        invalidate();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    void attachAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        recycleAllChildren();
        mScrap.clear();
        mFirstPosition = 0;
        mFirstLeft = getPaddingLeft();
        mSelectedPosition = INVALID_POSITION;
        refreshFocusable();
        requestLayout();
    }

    /** AdapterView keeps an empty list unfocusable; this applies the wanted state again. */
    private void refreshFocusable() {
        super.setFocusable(mFocusable);
    }

    @Override
    public void setFocusable(int focusable) {
        mFocusable = focusable;
        super.setFocusable(focusable);
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    @Override
    public View getSelectedView() {
        return getChildAt(mSelectedPosition - mFirstPosition);
    }

    public int pointToPosition(int x, int y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return mFirstPosition + i;
            }
        }
        return INVALID_POSITION;
    }

    /** The list has no choice mode, so no item is ever checked. */
    public void clearChoices() {
    }

    /**
     * This stub always returns 0, while the library's list returns the number of items checked in
     * its choice mode.
     */
    public int getCheckedItemCount() {
        return 0;
    }

    /** Keeps the first child's left edge, so a rebuild after a data change stays where it was. */
    public void rememberSyncState() {
        if (getChildCount() > 0) {
            mFirstLeft = getChildAt(0).getLeft();
        }
    }

    /**
     * Moves the children by incrementalDeltaX px, filling in and recycling views at the edges.
     * deltaX is the motion's total. Returns true when an end of the list stopped the move short.
     */
    public boolean trackMotionScroll(int deltaX, int incrementalDeltaX) {
        if (getChildCount() == 0) {
            return true;
        }
        int delta = incrementalDeltaX;
        offsetChildren(delta);
        fillGaps();
        int minLeft = getPaddingLeft() + mOverscrollDistance;
        int maxRight = getWidth() - getPaddingRight() - mOverscrollDistance;
        if (delta > 0 && mFirstPosition == 0 && getChildAt(0).getLeft() > minLeft) {
            int back = Math.min(getChildAt(0).getLeft() - minLeft, delta);
            offsetChildren(-back);
            delta -= back;
        } else if (delta < 0 && mFirstPosition + getChildCount() == getCount()
                && getChildAt(getChildCount() - 1).getRight() < maxRight) {
            int back = Math.min(maxRight - getChildAt(getChildCount() - 1).getRight(), -delta);
            offsetChildren(back);
            delta += back;
        }
        fillGaps();
        invalidate();
        return delta != incrementalDeltaX;
    }

    /** A scroll the user made: this list moves and its scroll listener hears of it. */
    final boolean scrollByUser(int deltaX, int incrementalDeltaX) {
        boolean atEdge = trackMotionScroll(deltaX, incrementalDeltaX);
        if (mScrollListener != null) {
            mScrollListener.onHorizontalScroll(deltaX, incrementalDeltaX, this);
        }
        return atEdge;
    }

    public void smoothScrollToPosition(int position) {
        View child = getChildAt(position - mFirstPosition);
        if (child == null) {
            scrollToShow(position, false);
        } else {
            startScroll(ANIM_SMOOTH, showDistance(child));
        }
    }

    /** Scrolls until the item at position is fully shown, or the list can move no further. */
    final void scrollToShow(int position, boolean fromUser) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        while (true) {
            View child = getChildAt(position - mFirstPosition);
            int dx = child != null ? showDistance(child) : position < mFirstPosition ? width / 2 : -width / 2;
            if (dx == 0 || (fromUser ? scrollByUser(dx, dx) : trackMotionScroll(dx, dx)) || child != null) {
                return;
            }
        }
    }

    private int showDistance(View child) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        if (child.getLeft() < left) {
            return left - child.getLeft();
        }
        return child.getRight() > right ? Math.max(right - child.getRight(), left - child.getLeft()) : 0;
    }

    final void selectFromUser(int position) {
        mSelectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(mFirstPosition + i == position);
        }
        invalidate();
        if (sHListListener != null) {
            sHListListener.onItemSelected(this, position);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = super.performItemClick(view, position, id);
        if (mItemClickListener != null) {
            mItemClickListener.onClick(view);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (sHListListener != null) {
            sHListListener.onChildAttached(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollRunnable);
        mScroller.abortAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && getCount() > 0) {
            View child = obtainView(0);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int wanted = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
            if (child.getParent() == null) {
                recycle(child);
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDataChanged) {
            recycleAllChildren();
            mDataChanged = false;
        }
        int count = getCount();
        if (count == 0) {
            recycleAllChildren();
            return;
        }
        if (mFirstPosition + getChildCount() > count) {
            recycleAllChildren();
            mFirstPosition = Math.min(mFirstPosition, count - 1);
        }
        int x = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureAndPlace(child, x);
            x = child.getRight() + mDividerWidth;
        }
        fillGaps();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View selected = getSelectedView();
        if (mSelector != null && selected != null) {
            mSelector.setBounds(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
            mSelector.setState(selected.getDrawableState());
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mSelector || super.verifyDrawable(who);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastX = mDownX;
                mDragging = !mScroller.isFinished();
                stopScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mAdapter == null) {
            return isClickable() || isLongClickable();
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mLastX = x;
                mDragging = false;
                stopScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = x;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    int incremental = (int) (x - mLastX);
                    mLastX += incremental;
                    scrollByUser((int) (x - mDownX), incremental);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mAnimKind = ANIM_FLING;
                        mScrollerLastX = 0;
                        mScroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                        postOnAnimation(mScrollRunnable);
                    } else {
                        scrollStopped();
                    }
                } else {
                    int position = pointToPosition((int) x, (int) ev.getY());
                    if (position != INVALID_POSITION) {
                        selectFromUser(position);
                        performItemClick(getChildAt(position - mFirstPosition), position, mAdapter.getItemId(position));
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    scrollStopped();
                }
                endTouch();
                break;
            default:
                break;
        }
        return true;
    }

    private void endTouch() {
        mDragging = false;
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /** After a user scroll: snaps to the nearest item when asked to, else reports the stop. */
    private void scrollStopped() {
        int dx = 0;
        if (mSnapMode == SnapMode.ITEM) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getRight() > getPaddingLeft()) {
                    View next = getChildAt(i + 1);
                    boolean mostlyHidden = child.getRight() - getPaddingLeft() < child.getWidth() / 2;
                    dx = getPaddingLeft() - (mostlyHidden && next != null ? next : child).getLeft();
                    break;
                }
            }
        }
        if (dx != 0) {
            startScroll(ANIM_SNAP, dx);
        } else if (sHListListener != null) {
            sHListListener.onScrollStopped(this);
        }
    }

    private void startScroll(int kind, int dx) {
        stopScroll();
        if (dx == 0) {
            return;
        }
        mAnimKind = kind;
        mScrollerLastX = 0;
        mScroller.startScroll(0, 0, dx, 0);
        postOnAnimation(mScrollRunnable);
    }

    private void stopScroll() {
        removeCallbacks(mScrollRunnable);
        mScroller.abortAnimation();
    }

    private void offsetChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        mFirstLeft += dx;
    }

    /** Recycles children that left the view and adds views for the gaps on either side. */
    private void fillGaps() {
        while (getChildCount() > 0 && getChildAt(0).getRight() <= 0) {
            mFirstLeft = getChildAt(0).getRight() + mDividerWidth;
            removeChild(0);
            mFirstPosition++;
        }
        while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= getWidth()) {
            removeChild(getChildCount() - 1);
        }
        int count = getCount();
        int x = getChildCount() == 0 ? mFirstLeft : getChildAt(getChildCount() - 1).getRight() + mDividerWidth;
        for (int position = mFirstPosition + getChildCount(); x < getWidth() && position < count; position++) {
            View child = addChild(position, -1);
            measureAndPlace(child, x);
            x = child.getRight() + mDividerWidth;
        }
        int right = getChildCount() == 0 ? mFirstLeft : getChildAt(0).getLeft() - mDividerWidth;
        while (right > 0 && mFirstPosition > 0) {
            View child = addChild(--mFirstPosition, 0);
            measureAndPlace(child, 0);
            child.offsetLeftAndRight(right - child.getRight());
            right = child.getLeft() - mDividerWidth;
        }
        if (getChildCount() > 0) {
            mFirstLeft = getChildAt(0).getLeft();
        }
    }

    private View addChild(int position, int index) {
        View child = obtainView(position);
        addViewInLayout(child, index, child.getLayoutParams(), true);
        child.setSelected(position == mSelectedPosition);
        return child;
    }

    private void measureAndPlace(View child, int left) {
        LayoutParams p = (LayoutParams) child.getLayoutParams();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = p.width >= 0 ? MeasureSpec.makeMeasureSpec(p.width, MeasureSpec.EXACTLY)
                : p.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = p.height >= 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, p.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY
                        : MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
        child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        ArrayList<View> scrap = type >= 0 ? mScrap.get(type) : null;
        View convertView = scrap != null && !scrap.isEmpty() ? scrap.remove(scrap.size() - 1) : null;
        View child = mAdapter.getView(position, convertView, this);
        if (convertView != null && convertView != child) {
            scrap.add(convertView);
        }
        ViewGroup.LayoutParams params = child.getLayoutParams();
        LayoutParams p = params instanceof LayoutParams ? (LayoutParams) params
                : params == null ? generateDefaultLayoutParams() : new LayoutParams(params);
        p.viewType = type;
        child.setLayoutParams(p);
        return child;
    }

    private void removeChild(int index) {
        View child = getChildAt(index);
        removeViewInLayout(child);
        recycle(child);
    }

    final void recycleAllChildren() {
        while (getChildCount() > 0) {
            removeChild(getChildCount() - 1);
        }
    }

    private void recycle(View child) {
        int type = ((LayoutParams) child.getLayoutParams()).viewType;
        if (type >= 0) {
            ArrayList<View> scrap = mScrap.get(type);
            if (scrap == null) {
                scrap = new ArrayList<View>();
                mScrap.put(type, scrap);
            }
            scrap.add(child);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        int viewType;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
