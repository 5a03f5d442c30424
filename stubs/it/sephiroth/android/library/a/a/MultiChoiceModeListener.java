/*
 * Stand-in for MultiChoiceModeListener of sephiroth74's horizontal list view (not served by any
 * Maven repository): the callback that the tree's MultiChoiceModeWrapper delegates to.
 */
package it.sephiroth.android.library.a.a;

import android.view.ActionMode;

public interface MultiChoiceModeListener extends ActionMode.Callback {

    void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
}
