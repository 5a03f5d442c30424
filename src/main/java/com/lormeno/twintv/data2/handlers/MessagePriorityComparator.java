/*
 * Orders messages so that emergency messages come first and, within each group, the larger
 * timestamp comes first.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data.entities.MessagePriority;

import java.util.Comparator;

final class MessagePriorityComparator implements Comparator {
    final IViewHandler handler;

    MessagePriorityComparator(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final int compare(Object object, Object object1) {
        ContentItem2 contentitem = (ContentItem2) object;
        ContentItem2 contentitem1 = (ContentItem2) object1;
        Message2 message = (Message2) contentitem;
        Message2 message1 = (Message2) contentitem1;
        int i;
        if (message.getPriority() == MessagePriority.emergency) {
            i = 1;
        } else {
            i = 0;
        }
        int j;
        if (message1.getPriority() == MessagePriority.emergency) {
            j = 1;
        } else {
            j = 0;
        }
        // Each side scores 1 for emergency and 0 otherwise; j - i is -1 when only the first is an
        // emergency, which puts it earlier.
        int k = j - i;
        if (k == 0) {
            // Timestamps are divided by 1000 and cast to int before subtracting; example: 5000 and
            // 9000 give 9 - 5 = 4, so the second message sorts first.
            i = (int) (message.getTimestamp() / 1000L);
            j = (int) (message1.getTimestamp() / 1000L);
            k = j - i;
        }
        return k;
    }
}
