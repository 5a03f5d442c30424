package com.lormeno.twintv.data2.interfaces;

import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Reminder;

import java.util.List;

/**
 * A reminder handler (setting ReminderMgmtInterface).
 */
public interface ReminderList {

    Reminder createReminder(ChannelEvent event, int leadTime, int offset);

    void add(Reminder reminder);

    void remove(Reminder reminder);

    /**
     * The reminder set for the event, or null.
     */
    Reminder getReminder(Event event);

    /**
     * The reminders set, in the order they were added.
     */
    List getReminders();
}
