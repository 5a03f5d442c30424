package com.lormeno.twintv.data2.notification;

import android.util.Pair;

import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationType;

/**
 * One item changed (a recording, reminder or message), or a value such as the free disk space.
 */
public class ItemNotification extends Notification {
    private final Pair value;

    public ItemNotification(NotificationType type, Pair value) {
        super(type);
        this.value = value;
    }

    /**
     * The value given under the key, or null.
     */
    public Object get(NotificationItemKey key) {
        return key.equals(value.first) ? value.second : null;
    }
}
