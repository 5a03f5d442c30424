package com.lormeno.twintv.data2.notifications;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted notification to the listeners of its type, in the order they were added, on
 * the posting thread. A listener is added once however often it registers, and may add or
 * remove listeners while it is being called.
 */
public final class NotificationCenter {
    private static NotificationCenter instance;

    private final Map listeners = new EnumMap(NotificationType.class);

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    private synchronized CopyOnWriteArrayList listenersOf(NotificationType type) {
        CopyOnWriteArrayList list = (CopyOnWriteArrayList) listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList();
            listeners.put(type, list);
        }
        return list;
    }

    public void addListener(NotificationType type, NotificationListener listener) {
        listenersOf(type).addIfAbsent(listener);
    }

    public void removeListener(NotificationType type, NotificationListener listener) {
        listenersOf(type).remove(listener);
    }

    public void post(Notification notification) {
        for (Iterator it = listenersOf(notification.getType()).iterator(); it.hasNext();) {
            ((NotificationListener) it.next()).onNotification(notification);
        }
    }
}
