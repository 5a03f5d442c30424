/*
 * Forwards each multi-choice action-mode callback to the listener given to setWrapped, and keeps
 * the list view in step with the mode. Long clicks are turned off once creation succeeds and
 * turned back on when the mode is destroyed. Destroying the mode also drops the list's mode
 * reference, clears its choices and lays it out again.
 */
package it.sephiroth.android.library.a.a;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import it.sephiroth.android.library.widget.AbsHListView;

public final class MultiChoiceModeWrapper implements MultiChoiceModeListener {

    private MultiChoiceModeListener wrapped;
    private AbsHListView listView;

    /** Wraps the callbacks of listView's multi-choice action mode. */
    public MultiChoiceModeWrapper(AbsHListView listView) {
        this.listView = listView;
    }

    public final void setWrapped(MultiChoiceModeListener wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * The other callbacks dereference wrapped without a check, so this must be true before they run.
     */
    public final boolean hasWrappedCallback() {
        return wrapped != null;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        boolean res = wrapped.onCreateActionMode(actionMode, menu);
        if (res) {
            // Only a mode the wrapped listener accepted disables long clicks; a false result
            // leaves the list as it was.
            this.listView.setLongClickable(false);
        }

        return res;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return wrapped.onPrepareActionMode(actionMode, menu);
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return wrapped.onActionItemClicked(actionMode, menuItem);
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        wrapped.onDestroyActionMode(actionMode);
        // Clearing the stored mode first tells the list that no action mode is active any more.
        listView.mChoiceActionMode = null;
        listView.clearChoices();
        // The list is marked changed and its sync state remembered before the layout request, so
        // the new layout starts from them.
        listView.mDataChanged = true;
        listView.rememberSyncState();
        listView.requestLayout();
        listView.setLongClickable(true);
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        // The wrapped listener hears of the change before the mode can finish, even when this
        // unchecks the last item.
        wrapped.onItemCheckedStateChanged(actionMode, position, id, checked);
        // Ends the action mode once listView.getCheckedItemCount() returns zero.
        if (listView.getCheckedItemCount() == 0) {
            actionMode.finish();
        }
    }
}
