/*
 * The drag library reports a removal by row index; the popup's list adapter drops that row, then
 * the list redraws.
 */
package com.lormeno.twintv.ui2.dialogs;

/**
 * Removes the channel dragged off the edited service list.
 */
final class ServiceListDragRemoveListener implements com.ericharlow.dragndrop.RemoveListener
{
    final ServiceListPopup popup;

    ServiceListDragRemoveListener(final ServiceListPopup popup) {
        this.popup = popup;
    }

    public final void onRemove(final int which) {
        ((com.ericharlow.dragndrop.DragNDropAdapter) this.popup.dragList.getAdapter()).onRemove(which);
        // Rows on screen are rebuilt from the adapter, so no visible row keeps showing the removed
        // channel.
        this.popup.dragList.invalidateViews();
    }
}
