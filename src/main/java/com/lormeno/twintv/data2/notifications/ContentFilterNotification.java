package com.lormeno.twintv.data2.notifications;

/**
 * The content filter changed, so filtered lists must be built again.
 */
public class ContentFilterNotification extends Notification {

    public ContentFilterNotification(NotificationType type) {
        super(type);
    }
}
