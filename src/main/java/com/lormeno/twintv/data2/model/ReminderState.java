/*
 * What Reminder.getState reports: ACTIVE until the event has ended, then EXPIRED.
 */
package com.lormeno.twintv.data2.model;

public enum ReminderState {
    ACTIVE,
    EXPIRED
}
