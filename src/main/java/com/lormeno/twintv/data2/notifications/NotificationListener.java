package com.lormeno.twintv.data2.notifications;

public interface NotificationListener {

    /**
     * Called on the thread that posted the notification.
     */
    boolean onNotification(Notification notification);
}
