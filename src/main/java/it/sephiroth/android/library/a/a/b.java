package it.sephiroth.android.library.a.a;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import it.sephiroth.android.library.widget.AbsHListView;

public final class b implements MultiChoiceModeListener {

    private MultiChoiceModeListener a;
    private AbsHListView b;

    /**
     * The other callbacks dereference a without a check, so this must be true before they run.
     */
    public final boolean a() {
        return a != null;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        boolean res = a.onCreateActionMode(actionMode, menu);
        // Long clicks stay off only while a mode the delegate accepted is active.
        if (res) {
            this.b.setLongClickable(false);
        }

        return res;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return a.onPrepareActionMode(actionMode, menu);
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return a.onActionItemClicked(actionMode, menuItem);
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        a.onDestroyActionMode(actionMode);
        b.mChoiceActionMode = null;
        b.clearChoices();
        b.mDataChanged = true;
        b.rememberSyncState();
        b.requestLayout();
        // Restores the long clicks turned off when the mode was created.
        b.setLongClickable(true);
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        a.onItemCheckedStateChanged(actionMode, position, id, checked);
        // Ends the action mode once b.getCheckedItemCount() returns zero.
        if (b.getCheckedItemCount() == 0) {
            actionMode.finish();
        }
    }
}
