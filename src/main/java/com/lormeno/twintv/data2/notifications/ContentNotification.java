package com.lormeno.twintv.data2.notifications;

import com.lormeno.twintv.data2.model.ContentReference;

/**
 * The content a reference names has changed and should be loaded again.
 */
public class ContentNotification extends Notification {
    private final ContentReference reference;

    public ContentNotification(ContentReference reference) {
        super(NotificationType.NTF_CONTENT_CHANGED);
        this.reference = reference;
    }

    public ContentReference getReference() {
        return reference;
    }

    @Override
    public String toString() {
        return super.toString() + " " + reference;
    }
}
