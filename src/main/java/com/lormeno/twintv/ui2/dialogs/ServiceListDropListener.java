package com.lormeno.twintv.ui2.dialogs;

/**
 * Moves the dropped channel to its new place in the edited service list.
 */
final class ServiceListDropListener implements com.ericharlow.dragndrop.DropListener
{
    final ServiceListPopup popup;

    ServiceListDropListener(final ServiceListPopup popup) {
        this.popup = popup;
    }

    public final void onDrop(final int from, final int to) {
        ((com.ericharlow.dragndrop.DragNDropAdapter) this.popup.dragList.getAdapter()).onDrop(from, to);
        this.popup.dragList.invalidateViews();
    }
}
