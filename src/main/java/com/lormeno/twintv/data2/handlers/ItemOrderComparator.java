/*
 * Orders recordings for display, first by state and then by time within the same state.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.model.ItemDisplayKind;
import com.lormeno.twintv.data2.model.Recording;

import java.util.Comparator;

final class ItemOrderComparator implements Comparator {

    final IViewHandler handler;

    ItemOrderComparator(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final int compare(Object object, Object object1) {
        ContentItem2 contentitem = (ContentItem2) object;
        ContentItem2 contentitem1 = (ContentItem2) object1;
        Recording recording = (Recording) contentitem;
        Recording recording1 = (Recording) contentitem1;
        // Both arguments must be Recording instances or the casts throw ClassCastException; the
        // two -1 terms cancel, so this is the plain state difference and a lower state sorts
        // first.
        int k = recording.getState() - 1 - (recording1.getState() - 1);
        if (k == 0) {
            int i = 0;
            int j = 0;
            // Planned recordings compare by padded end (end plus marginEnd); every other state
            // compares by padded start (start minus marginStart).
            if (recording.getState() == recording1.getState() && recording.getState() == ItemDisplayKind.PLANNED) {
                i = recording.getEvent().getEnd() + recording.getMarginEnd();
                j = recording1.getEvent().getEnd() + recording1.getMarginEnd();
            } else {
                i = recording.getEvent().getStart() - recording.getMarginStart();
                j = recording1.getEvent().getStart() - recording1.getMarginStart();
            }
            // Completed recordings sort latest first (j - i), all others earliest first; example:
            // completed starts 100 and 200 give 200 - 100 = 100, so the one starting at 200 comes
            // first.
            if (recording.getState() == recording1.getState() && recording.getState() == ItemDisplayKind.COMPLETED) {
                k = j - i;
            } else {
                k = i - j;
            }
        }
        return k;
    }
}
