/*
 * Stand-in for DragNDropListView of Eric Harlow's drag-and-drop ListView sample (not served by any
 * Maven repository), in the tree's fork: a ListView whose rows can be dragged by their left quarter
 * while the list is in a create mode. It tells its DragListener of the drag, its DropListener of
 * the drop position, and its RemoveListener when a row is dropped beside the list. Mode and edited
 * service list are handed on to its DragNDropAdapter.
 */
package com.ericharlow.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;

public class DragNDropListView extends ListView {

    private DragListener dragListener;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private ItemViewMode mode = ItemViewMode.normal;
    private int startPosition = INVALID_POSITION;
    private View dragView;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setViewMode(ItemViewMode mode) {
        this.mode = mode;
        if (getAdapter() instanceof DragNDropAdapter) {
            ((DragNDropAdapter) getAdapter()).setViewMode(mode);
        }
    }

    public void setEditedCatalog(Catalog edited) {
        ((DragNDropAdapter) getAdapter()).setEditedCatalog(edited);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean canDrag = mode == ItemViewMode.create_edit || mode == ItemViewMode.create_new;
                int position = pointToPosition(x, y);
                if (canDrag && x < getWidth() / 4 && position != INVALID_POSITION) {
                    startPosition = position;
                    dragView = getChildAt(position - getFirstVisiblePosition());
                    if (dragListener != null) {
                        dragListener.onStartDrag(dragView);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startPosition != INVALID_POSITION) {
                    if (dragListener != null) {
                        dragListener.onDrag(x, y, this);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startPosition != INVALID_POSITION) {
                    stopDrag(ev.getActionMasked() == MotionEvent.ACTION_UP, x, y);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void stopDrag(boolean dropped, int x, int y) {
        int from = startPosition;
        startPosition = INVALID_POSITION;
        if (dragListener != null) {
            dragListener.onStopDrag(dragView);
        }
        dragView = null;
        if (!dropped) {
            return;
        }
        if (x < 0 || x >= getWidth()) {
            if (removeListener != null) {
                removeListener.onRemove(from);
            }
            return;
        }
        // Above the first or below the last row counts as a drop at that end.
        int to = pointToPosition(x, y);
        if (to == INVALID_POSITION && getChildCount() > 0) {
            if (y < getChildAt(0).getTop()) {
                to = getFirstVisiblePosition();
            } else if (y >= getChildAt(getChildCount() - 1).getBottom()) {
                to = getLastVisiblePosition();
            }
        }
        if (dropListener != null && to != INVALID_POSITION) {
            dropListener.onDrop(from, to);
        }
    }
}
