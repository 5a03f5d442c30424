/*
 * Registers recording listeners on the NotificationCenter singleton and posts notifications to
 * them. It checks that only listeners of the posted type are called and that a listener added
 * twice gets one delivery. It also checks that a listener removed before or during delivery gets
 * no more. Assertions follow post() directly, so delivery has finished by the time post returns.
 * As the center is shared, removeListeners() unregisters both recorders after each test.
 */
package com.lormeno.twintv.data2.notifications;

import static org.junit.Assert.assertEquals;

import com.lormeno.twintv.data2.model.ContentReference;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Notifications reach the listeners of their type, each once, on the posting thread. */
public class NotificationCenterTest {

    static class Recorder implements NotificationListener {
        /**
         * A plain list is enough, since calls arrive on the posting thread.
         */
        final List<Notification> received = new ArrayList<Notification>();

        @Override
        public boolean onNotification(Notification notification) {
            received.add(notification);
            return false;
        }
    }

    private final NotificationCenter center = NotificationCenter.getInstance();
    private final Recorder content = new Recorder();
    private final Recorder quota = new Recorder();

    @After
    public void removeListeners() {
        center.removeListener(NotificationType.NTF_CONTENT_CHANGED, content);
        center.removeListener(NotificationType.NTF_QUOTA_CHANGED, quota);
    }

    @Test
    public void onlyListenersOfTheTypeAreCalledOnce() {
        center.addListener(NotificationType.NTF_CONTENT_CHANGED, content);
        // The second add of the same listener must not cause a second delivery.
        center.addListener(NotificationType.NTF_CONTENT_CHANGED, content);
        center.addListener(NotificationType.NTF_QUOTA_CHANGED, quota);

        ContentNotification n = new ContentNotification(new ContentReference("zw:recordings"));
        center.post(n);

        assertEquals(1, content.received.size());
        assertEquals("recordings", ((ContentNotification) content.received.get(0)).getReference().getTarget().getType());
        // quota listens for another type, so posting a content notification leaves it empty.
        assertEquals(0, quota.received.size());
    }

    @Test
    public void removedListenerIsNotCalledAndMayRemoveItselfWhileCalled() {
        final Recorder once = new Recorder() {
            @Override
            public boolean onNotification(Notification notification) {
                // Removal happens inside the callback, while the center is still dispatching the
                // first post.
                center.removeListener(NotificationType.NTF_QUOTA_CHANGED, this);
                return super.onNotification(notification);
            }
        };
        center.addListener(NotificationType.NTF_QUOTA_CHANGED, once);
        center.addListener(NotificationType.NTF_QUOTA_CHANGED, quota);
        center.removeListener(NotificationType.NTF_QUOTA_CHANGED, quota);

        center.post(new Notification(NotificationType.NTF_QUOTA_CHANGED));
        center.post(new Notification(NotificationType.NTF_QUOTA_CHANGED));

        // The first post reaches once; by the second, it is already removed.
        assertEquals(1, once.received.size());
        assertEquals(0, quota.received.size());
    }
}
