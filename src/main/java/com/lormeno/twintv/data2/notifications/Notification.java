package com.lormeno.twintv.data2.notifications;

/**
 * Something that changed, posted to the NotificationCenter for the listeners of its type.
 */
public class Notification {
    private final NotificationType type;

    public Notification(NotificationType type) {
        this.type = type;
    }

    public NotificationType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.name();
    }
}
