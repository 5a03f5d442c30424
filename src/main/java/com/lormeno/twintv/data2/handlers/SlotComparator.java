/*
 * Comparator for the DeviceHandler that sorts reminders, cast from ContentItem2, into groups by
 * layout type and by time within each group. Both arguments must be Reminders.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.model.ItemLayoutType;
import com.lormeno.twintv.data2.model.Reminder;

import java.util.Comparator;

final class SlotComparator implements Comparator {

    private final DeviceHandler handler;

    SlotComparator(DeviceHandler handler) {
        this.handler = handler;
    }

    // Orders by layout type first, then by slot position shifted by each item's own offset.
    @Override
    public final int compare(Object lhs, Object rhs) {
        ContentItem2 i1 = (ContentItem2) lhs;
        ContentItem2 i2 = (ContentItem2) rhs;
        // The two minus-ones cancel, so this is just the type difference; for example, types 2 and
        // 3 give -1.
        int type = ((Reminder) i1).getLayoutType() - 1
              - (((Reminder) i2).getLayoutType() - 1);
        if (type != 0) {
            return type;
        }

        int s1;
        int s2;

        // Each position is shifted by its own item's offset or lead time, so per-item shifts
        // affect the order.
        if (((Reminder) i1).getLayoutType()
              == ((Reminder) i2).getLayoutType()
              && ((Reminder) i1).getLayoutType() == ItemLayoutType.FORWARD) {
            // From here both items share one layout type, so the equality test always holds and
            // only the FORWARD check decides. FORWARD items use start plus offset.
            s1 = ((Reminder) i1).getEvent().getStart()
                  + ((Reminder) i1).getOffset();
            s2 = ((Reminder) i2).getEvent().getStart()
                  + ((Reminder) i2).getOffset();
        } else {
            // Other types use start minus lead time; for example, a start of 1000 with lead 300
            // gives 700.
            s1 = ((Reminder) i1).getEvent().getStart()
                  - ((Reminder) i1).getLeadTime();
            s2 = ((Reminder) i2).getEvent().getStart()
                  - ((Reminder) i2).getLeadTime();
        }

        if (((Reminder) i1).getLayoutType()
              == ((Reminder) i2).getLayoutType()
              && ((Reminder) i1).getLayoutType() == ItemLayoutType.BACKWARD) {
            // BACKWARD items sort latest first: s1 = 700 and s2 = 900 return 200, putting i2
            // first.
            return s2 - s1;
        } else {
            return s1 - s2;
        }
    }
}
