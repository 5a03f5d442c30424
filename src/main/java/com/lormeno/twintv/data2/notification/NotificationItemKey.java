package com.lormeno.twintv.data2.notification;

/**
 * The values an ItemNotification carries.
 */
public enum NotificationItemKey {
    /** The item that changed. */
    item
}
