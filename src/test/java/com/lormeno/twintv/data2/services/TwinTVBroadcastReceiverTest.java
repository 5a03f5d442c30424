/*
 * Hands TwinTVBroadcastReceiver a reminder intent whose reminderEnd is 60 s ahead. It then
 * advances the paused main looper to check that the posted notification is still shown at 30 s and
 * gone by 61 s.
 */
package com.lormeno.twintv.data2.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: the reminder notification stays in the status bar until the reminder ends. */
@RunWith(RobolectricTestRunner.class)
public class TwinTVBroadcastReceiverTest {

    @Test
    public void reminderNotificationIsRemovedWhenTheReminderEnds() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent().setData(Uri.parse("reminder://e1"));
        intent.putExtra("title", "News");
        intent.putExtra("body", "starts at 20:00");
        // The extras supply the notification's title and body, and its end time in milliseconds.
        intent.putExtra("reminderEnd", System.currentTimeMillis() + 60000L);

        new TwinTVBroadcastReceiver().onReceive(context, intent);
        assertEquals(1, shadowOf(manager).size());

        // idleFor moves the looper's clock forward and runs any work due in that span; 30 s is
        // still before the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, shadowOf(manager).size());
        // 31 more seconds make 61 s in total, past the 60 s end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(0, shadowOf(manager).size());
    }
}
