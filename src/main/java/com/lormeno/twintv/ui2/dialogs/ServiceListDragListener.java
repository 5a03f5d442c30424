package com.lormeno.twintv.ui2.dialogs;

import android.view.View;
import android.widget.ListView;

/**
 * Highlights the dragged row of the service list while it is being moved.
 */
final class ServiceListDragListener implements com.ericharlow.dragndrop.DragListener
{
    final ServiceListPopup popup;

    ServiceListDragListener(final ServiceListPopup popup) {
        this.popup = popup;
    }

    public final void onStartDrag(final View itemView) {
        ServiceListPopup.setHighlighted(itemView, true);
    }

    /**
     * No action: the list itself follows the finger.
     */
    public final void onDrag(final int x, final int y, final ListView listView) {
    }

    public final void onStopDrag(final View itemView) {
        ServiceListPopup.setHighlighted(itemView, false);
    }
}
