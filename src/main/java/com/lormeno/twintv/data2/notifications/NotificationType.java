/*
 * Kinds of change; NotificationCenter delivers each notification only to listeners registered for
 * its kind.
 */
package com.lormeno.twintv.data2.notifications;

public enum NotificationType {
    NTF_CONTENT_CHANGED,
    NTF_CONTENTFILTER_CHANGED,
    NTF_RECORDING_CHANGED,
    NTF_REMINDER_CHANGED,
    NTF_QUOTA_CHANGED,
    NTF_MESSAGE_CHANGED
}
