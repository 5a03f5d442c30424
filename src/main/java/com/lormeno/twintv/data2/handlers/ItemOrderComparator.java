package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.model.ItemDisplayKind;
import com.lormeno.twintv.data2.model.Recording;

import java.util.Comparator;

/**
 * Orders recordings by state first, then by padded time. Both items must be Recording, or compare
 * throws ClassCastException.
 */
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
        // The -1 terms cancel, so this is just the state difference.
        int k = recording.getState() - 1 - (recording1.getState() - 1);
        if (k == 0) {
            int i = 0;
            int j = 0;
            // Two planned recordings compare by end time plus post-padding. Any other pair
            // compares by start time minus pre-padding.
            if (recording.getState() == recording1.getState() && recording.getState() == ItemDisplayKind.PLANNED) {
                i = recording.getEvent().getEndTime() + recording.getPostPadding();
                j = recording1.getEvent().getEndTime() + recording1.getPostPadding();
            } else {
                i = recording.getEvent().getStartTime() - recording.getPrePadding();
                j = recording1.getEvent().getStartTime() - recording1.getPrePadding();
            }
            // Recorded items sort newest first and all others oldest first. Example: padded starts
            // 100 and 200 give 100 for recorded items and -100 otherwise.
            if (recording.getState() == recording1.getState() && recording.getState() == ItemDisplayKind.RECORDED) {
                k = j - i;
            } else {
                k = i - j;
            }
        }
        return k;
    }
}
