package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.ContentItem2;

/**
 * A reminder for an event. It comes up leadTime seconds before the start; offset is the time, in
 * seconds after the start, at which an unanswered reminder dialog opens the channel.
 */
public final class Reminder extends ContentItem2 {
    private final ChannelEvent event;
    private final int leadTime;
    private final int offset;

    public Reminder(ChannelEvent event, int leadTime, int offset) {
        super(event.getId(), event.getTitle());
        this.event = event;
        this.leadTime = leadTime;
        this.offset = offset;
    }

    public final ChannelEvent getEvent() {
        return event;
    }

    public final int getLeadTime() {
        return leadTime;
    }

    public final int getOffset() {
        return offset;
    }

    /**
     * ItemLayoutType.FORWARD until the event starts, then ItemLayoutType.BACKWARD.
     */
    public final int getLayoutType() {
        return event.hasStarted() ? ItemLayoutType.BACKWARD : ItemLayoutType.FORWARD;
    }

    /**
     * Active until the event has ended.
     */
    public final ReminderState getState() {
        return event.isPast() ? ReminderState.EXPIRED : ReminderState.ACTIVE;
    }
}
