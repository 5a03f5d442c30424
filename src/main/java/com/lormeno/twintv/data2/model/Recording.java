package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.ContentItem2;

/**
 * A network recording of an event. The margins, in seconds, widen the recorded window before the
 * start and after the end. The state is an ItemDisplayKind constant.
 */
public final class Recording extends ContentItem2 {
    private final ChannelEvent event;
    private final int marginStart;
    private final int marginEnd;
    private int state = ItemDisplayKind.PLANNED;

    public Recording(ChannelEvent event, int marginStart, int marginEnd) {
        super(null, event.getTitle());
        this.event = event;
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
    }

    public Recording(ChannelEvent event) {
        this(event, 0, 0);
    }

    @Override
    public final void setId(String id) {
        super.setId(id);
    }

    public final ChannelEvent getEvent() {
        return event;
    }

    public final int getMarginStart() {
        return marginStart;
    }

    public final int getMarginEnd() {
        return marginEnd;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    /**
     * The state at a time in seconds: planned before the widened window, in progress within it,
     * completed after it.
     */
    public final int getStateAt(long now) {
        if (now < event.getStart() - marginStart)
            return ItemDisplayKind.PLANNED;
        if (now < event.getEnd() + marginEnd)
            return ItemDisplayKind.IN_PROGRESS;
        return ItemDisplayKind.COMPLETED;
    }
}
