/*
 * Stand-in for HListView of sephiroth74's horizontal list view (it.sephiroth.android.library),
 * which no Maven repository serves; the tree calls a fork of it. Written from the tree's calls:
 * adapter, selection, item spacing and D-pad navigation on top of AbsHListView, plus the fork's
 * slot for the row's pending preload task.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.lormeno.twintv.data2.tasks.BackgroundTask;

public class HListView extends AbsHListView {

    private BackgroundTask mPreloadTask;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        attachAdapter(adapter);
    }

    @Override
    public void setSelection(int position) {
        setSelectionFromLeft(position, 0);
    }

    /** Selects position and lays it out x px right of the left padding edge. */
    public void setSelectionFromLeft(int position, int x) {
        if (mAdapter == null) {
            return;
        }
        recycleAllChildren();
        mSelectedPosition = position;
        mFirstPosition = Math.max(0, position);
        mFirstLeft = getPaddingLeft() + x;
        requestLayout();
    }

    /** Space in px between two items. */
    public void setDividerWidth(int width) {
        mDividerWidth = width;
        requestLayout();
    }

    public void setPreloadTask(BackgroundTask task) {
        mPreloadTask = task;
    }

    public BackgroundTask getPreloadTask() {
        return mPreloadTask;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int count = getCount();
        int current = mSelectedPosition == INVALID_POSITION ? mFirstPosition : mSelectedPosition;
        int next = INVALID_POSITION;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                next = mSelectedPosition == INVALID_POSITION ? current : current - 1;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                next = mSelectedPosition == INVALID_POSITION ? current : current + 1;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                View selected = getSelectedView();
                if (selected != null) {
                    performItemClick(selected, mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
                    return true;
                }
                break;
            default:
                break;
        }
        if (next >= 0 && next < count) {
            scrollToShow(next, true);
            selectFromUser(next);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
