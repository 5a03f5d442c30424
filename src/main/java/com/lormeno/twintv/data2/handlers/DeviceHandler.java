package com.lormeno.twintv.data2.handlers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.util.Pair;

import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.interfaces.PersistentStorage;
import com.lormeno.twintv.data2.interfaces.ReminderList;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.notification.ItemNotification;
import com.lormeno.twintv.data2.notification.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Storage and reminders kept on the device. Each storage section is a private shared-preferences
 * file of string values. Reminders live in memory; the one due first is shown as a dialog from
 * its lead time before the event start until the event ends, and each one sends its reminder://
 * intent to TwinTVBroadcastReceiver at that time for the status-bar notification.
 */
public final class DeviceHandler implements PersistentStorage, ReminderList {
	private static DeviceHandler instance = null;

	final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private final List reminders = new ArrayList();
	private Reminder dueReminder;
	DialogWrapper reminderDialog;
	Timer autoCloseTimer;
	ScheduledFuture pendingTask;
	ScheduledFuture reminderFuture;

	/**
	 * Shows the dialog of the reminder due first, on the current activity's UI thread.
	 */
	final Runnable reminderRunnable = new Runnable() {
		@Override
		public void run() {
			Reminder reminder = dueReminder;
			if (reminder != null) {
				AppHelper.getActivity().runOnUiThread(new ReminderDialogTask(DeviceHandler.this, reminder));
			}
		}
	};

	/**
	 * Arms the reminder due next, once a dialog is done with.
	 */
	final Runnable playbackRunnable = new Runnable() {
		@Override
		public void run() {
			scheduleNext();
		}
	};

	private DeviceHandler() {
	}

	public static synchronized DeviceHandler getInstance() {
		if (instance == null) {
			instance = new DeviceHandler();
		}
		return instance;
	}

	/**
	 * LogoutTask's reset of each registered handler: the storage and the reminders belong to the
	 * device, not to the login, so they stay.
	 */
	public static void reset() {
	}

	/**
	 * The stored value, or null when the key was never set or set to null.
	 */
	public String get(String section, String key) {
		return getSection(section).getString(key, null);
	}

	/**
	 * Strings are stored as they are, null removes the key, and any other value is stored in
	 * serialized form for deserialize to read back.
	 */
	public void set(String section, String key, Object value) {
		SharedPreferences.Editor editor = getSection(section).edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(value);
				out.close();
				editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
			} catch (IOException e) {
				throw new IllegalArgumentException("Value of " + section + "/" + key + " can't be serialized", e);
			}
		}
		editor.commit();
	}

	/**
	 * Reads back a value that set stored in serialized form.
	 */
	public static Object deserialize(Object stored) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode((String) stored, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	private static SharedPreferences getSection(String section) {
		return AppHelper.getAppContext().getSharedPreferences(section, Context.MODE_PRIVATE);
	}

	/**
	 * The reminder comes up leadTime seconds before the event starts; when no button is pressed,
	 * the event plays offset seconds after its start.
	 */
	public Reminder createReminder(ChannelEvent event, int leadTime, int offset) {
		return new Reminder(event, leadTime, offset);
	}

	/**
	 * One reminder per programme: a repeated add of its event's reminder stores and arms nothing.
	 */
	public void add(Reminder reminder) {
		synchronized (reminders) {
			if (getReminder(reminder.getEvent()) != null) {
				return;
			}
			reminders.add(reminder);
		}
		ChannelEvent event = reminder.getEvent();
		Intent intent = new Intent(AppHelper.getAppContext(), TwinTVBroadcastReceiver.class).setData(Uri.parse("reminder://" + event.getId()));
		intent.putExtra("title", event.getTitle());
		intent.putExtra("body", event.getStartTime().format("%H:%M") + " - " + event.getEndTime().format("%H:%M") + " @ " + event.getChannel().getName());
		intent.putExtra("eventStart", event.getStart() * 1000L);
		intent.putExtra("reminderEnd", event.getEnd() * 1000L);
		getAlarmManager().set(AlarmManager.RTC_WAKEUP, dueSeconds(reminder) * 1000L, PendingIntent.getBroadcast(AppHelper.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		scheduleNext();
		NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_REMINDER_CHANGED, new Pair<>(NotificationItemKey.item, reminder)));
	}

	public void remove(Reminder reminder) {
		boolean removed;
		synchronized (reminders) {
			removed = reminders.remove(reminder);
		}
		if (removed) {
			Intent intent = new Intent(AppHelper.getAppContext(), TwinTVBroadcastReceiver.class).setData(Uri.parse("reminder://" + reminder.getEvent().getId()));
			getAlarmManager().cancel(PendingIntent.getBroadcast(AppHelper.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_REMINDER_CHANGED, new Pair<>(NotificationItemKey.item, reminder)));
		}
		scheduleNext();
	}

	private static AlarmManager getAlarmManager() {
		return (AlarmManager) AppHelper.getAppContext().getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * The reminder set for the event with the same id, or null.
	 */
	public Reminder getReminder(Event event) {
		synchronized (reminders) {
			for (Iterator it = reminders.iterator(); it.hasNext();) {
				Reminder reminder = (Reminder) it.next();
				if (event != null && event.getId().equals(reminder.getEvent().getId())) {
					return reminder;
				}
			}
		}
		return null;
	}

	public List getReminders() {
		synchronized (reminders) {
			return new ArrayList(reminders);
		}
	}

	/**
	 * Drops the reminders whose event has ended and arms reminderFuture for the one due first.
	 */
	private void scheduleNext() {
		synchronized (reminders) {
			long now = System.currentTimeMillis() / 1000;
			Reminder next = null;
			for (Iterator it = reminders.iterator(); it.hasNext();) {
				Reminder reminder = (Reminder) it.next();
				if (reminder.getEvent().getEnd() <= now) {
					it.remove();
				} else if (next == null || dueSeconds(reminder) < dueSeconds(next)) {
					next = reminder;
				}
			}
			if (reminderFuture != null) {
				reminderFuture.cancel(false);
			}
			dueReminder = next;
			if (next != null) {
				reminderFuture = scheduler.schedule(reminderRunnable, Math.max(0, dueSeconds(next) - now), TimeUnit.SECONDS);
			}
		}
	}

	private static long dueSeconds(Reminder reminder) {
		return reminder.getEvent().getStart() - reminder.getLeadTime();
	}
}
