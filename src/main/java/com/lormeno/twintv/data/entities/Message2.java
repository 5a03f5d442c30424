package com.lormeno.twintv.data.entities;

/**
 * A message to the household, shown between validFrom and validUntil (milliseconds since the
 * epoch). The timestamp is the time it was last modified. Without a priority in its file a
 * message is normal.
 */
public final class Message2 extends ContentItem2 {
    private long validFrom;
    private long validUntil;
    private long timestamp;
    private MessagePriority priority = MessagePriority.normal;
    private boolean deletable;
    private boolean read;

    public Message2(String id, String title) {
        super(id, title);
    }

    public final void setValidity(long validFrom, long validUntil) {
        this.validFrom = validFrom;
        this.validUntil = validUntil;
    }

    public final long getValidFrom() {
        return validFrom;
    }

    public final long getValidUntil() {
        return validUntil;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final MessagePriority getPriority() {
        return priority;
    }

    public final void setPriority(MessagePriority priority) {
        this.priority = priority;
    }

    public final boolean isDeletable() {
        return deletable;
    }

    public final void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public final boolean isRead() {
        return read;
    }

    public final void setRead(boolean read) {
        this.read = read;
    }
}
