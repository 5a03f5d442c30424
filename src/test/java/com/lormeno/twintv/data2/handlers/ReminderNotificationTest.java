/*
 * Exercises reminders end to end. The rule's back end enables the reminder and recorder bundles
 * and licenses the household for them. Each test logs in, clears the handler registry and runs
 * Remind on a channel whose events are replaced by one programme. The first test starts the
 * programme an hour ahead and checks the listing, the alarm a minute before start, its
 * notification and Unremind. The other tests start it 30 s ahead so the reminder dialog appears,
 * then check its text and its Cancel, watch and record buttons. The channel field carries the
 * channel from remindDueNow to the assertions.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.model.Reminder;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J16: a reminder set from an event's actions is listed with the reminders and raises its
 * status-bar notification a minute before the start; deleting it cancels both.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {
    /** Reminders and the recorder are licensed bundles: this test's household owns them. */
    @Rule
    public StandInBackend backend = new StandInBackend("module-license.properties", "fNPVR.status=disabled", "fNPVR.status=enabled",
            "module-license.properties", "fReminders.status=disabled", "fReminders.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|npvr\nhh-demo|extras");

    @Test
    public void reminderIsListedAndNotifiesAtItsTimeUntilDeleted() throws Exception {
        backend.login();
        HandlerRegistry.instance = null;
        Context app = RuntimeEnvironment.getApplication();
        ContentReference channelRef = new ContentReference("zw:channels/101");
        Channel channel = (Channel) HandlerRegistry.getInstance().getContentHandlers(channelRef)[0].getItems(channelRef).get(0);
        // Times are in epoch seconds. Starting an hour ahead leaves the alarm pending, so the test
        // fires it by hand.
        int start = (int) (System.currentTimeMillis() / 1000) + 3600;
        // Replacing the channel's events makes e1 the only event the Remind action can act on.
        channel.setItems(Arrays.asList(new Event("e1", "Evening News", start, start + 1800, null, 0, 0, null, null)));
        AppContext context = new AppContext((MenuGroup) null, channel);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ContentReference reminders = new ContentReference("zw:reminders");

        new Action("Remind", null, KeyAction.CREATEREMINDER, false).execute(context, new ActionEvent(EventCategory.ui, "Remind"), null);
        List listed = HandlerRegistry.getInstance().getContentHandlers(reminders)[0].getItems(reminders);
        assertEquals("e1", ((Reminder) listed.get(0)).getEvent().getId());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is set 60 s before start, in milliseconds; a start of 1000000 s gives
        // 999940000 ms. The long factor keeps the product from overflowing int.
        assertEquals((start - 60) * 1000L, alarm.getTriggerAtMs());

        // Firing delivers the alarm. Idling the main looper lets the work it posts raise the
        // notification.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Evening News", shadowOf(notifications).getNotification(123).extras.getString("android.title"));

        new Action("Unremind", null, KeyAction.DELETEREMINDER, false).execute(context, new ActionEvent(EventCategory.ui, "Unremind"), null);
        // Unremind cancels the pending alarm and empties the reminders list.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, HandlerRegistry.getInstance().getContentHandlers(reminders)[0].getItems(reminders).size());
    }

    /**
     * Set by remindDueNow so that tests can compare against the channel's name and URI.
     */
    private Channel channel;

    /** Reminds of a programme of the channel starting in 30 s, as an event's Remind does; returns its dialog once it shows. */
    private AlertDialog remindDueNow(String channelId, Event programme) throws Exception {
        backend.login();
        HandlerRegistry.instance = null;
        // The dialog tests give AppHelper a set-up activity before Remind runs. The notification
        // test above does not.
        AppHelper.initialize(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        ContentReference channelRef = new ContentReference("zw:channels/" + channelId);
        channel = (Channel) HandlerRegistry.getInstance().getContentHandlers(channelRef)[0].getItems(channelRef).get(0);
        channel.setItems(Arrays.asList(programme));

        new Action("Remind", null, KeyAction.CREATEREMINDER, false).execute(new AppContext((MenuGroup) null, channel),
                new ActionEvent(EventCategory.ui, "Remind"), null);
        // This polls up to 500 times, 20 ms apart (about 10 s), idling the main looper until a
        // dialog appears. If none appears, null is returned.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Event dueNow(String id, String title) {
        // Starting 30 s ahead is within the one-minute lead, so the reminder is already due when
        // it is set.
        int start = (int) (System.currentTimeMillis() / 1000) + 30;
        return new Event(id, title, start, start + 1800, null, 0, 0, null, null);
    }

    @Test
    public void reminderDueNowShowsItsDialogUntilCancelled() throws Exception {
        Event news = dueNow("news-due", "Evening News");
        remindDueNow("101", news);
        // The message reads start and end as HH:MM, then the title and the channel name after an
        // @.
        assertEquals(news.getStartTime().format("%H:%M") + " - " + news.getEndTime().format("%H:%M") + " Evening News @ " + channel.getName(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Cancel drops the reminder, so it neither plays nor comes up again.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After Cancel, the reminder handler no longer has a reminder for this event.
        assertNull(HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder(news));
    }

    @Test
    public void aDueRemindersWatchPlaysItsChannel() throws Exception {
        // The positive button watches, and the negative button (above) cancels.
        remindDueNow("102", dueNow("kids-due", "Dragon Valley")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent player = shadowOf(AppHelper.getActivity()).getNextStartedActivity();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        // The Player is started with a pending action whose item is the reminded channel.
        assertEquals(channel.getUri(), TwinTVBaseActivity.takePendingAction(player, null).getItem().getUri());
    }

    @Test
    public void aDueRemindersRecordRecordsItsProgramme() throws Exception {
        Event film = dueNow("kids-due", "Dragon Valley");
        AlertDialog reminder = remindDueNow("102", film);
        // the first sync of the recordings, which the nPVR feature schedules
        IViewHandler.syncRecordings(IViewHandler.getInstance(), false);
        // The neutral button records the programme. The recording is created asynchronously, so
        // the loop polls for it, again for about 10 s at most.
        reminder.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        for (int i = 0; i < 500 && IViewHandler.getInstance().getRecording(film) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(IViewHandler.getInstance().getRecording(film));
    }
}
