/*
 * Checks the inactivity reminder: opening the home screen schedules a single alarm repeating every
 * eight hours that broadcasts to ReminderReceiver, and the receiver posts notification 51574 when
 * the last use stored in the "AppReminder" preferences is six days old, but not when it is just
 * under five days old or when the "notifications" setting is off. Posting the reminder also stores
 * the current time as the last use.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belravex.blog.memedirectory.utils.ReminderReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Milliseconds in a day, 86,400,000, typed long so sums with currentTimeMillis stay long.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences reminder = app.getSharedPreferences("AppReminder", Context.MODE_PRIVATE);

	private Notification heyThere() {
		// 51574 is the reminder's notification id; null means no reminder was posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(51574);
	}

	@Test
	public void homeSetsTheEightHourAlarmWhichRemindsAfterFiveIdleDays() {
		long start = System.currentTimeMillis();
		Robolectric.buildActivity(MemeDirectoryActivity.class).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(8 * 60 * 60 * 1000L, alarm.getIntervalMs());
		// The first trigger comes at least eight hours after the activity started, not at once.
		assertTrue(alarm.getTriggerAtMs() >= start + 8 * 60 * 60 * 1000L);
		assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
		assertEquals(ReminderReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Six days before the start is past the idle limit, so firing the alarm must post the
		// reminder.
		reminder.edit().putLong("last_use", start - 6 * DAY).commit();
		long fired = System.currentTimeMillis();
		alarms.fireAlarm(alarm);
		// The broadcast reaches the receiver through the main looper, so it is idled before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hey there!", shadowOf(heyThere()).getContentTitle());
		// fired was read before the alarm fired, so a stored last use at or after it shows the
		// receiver recorded this reminder's time.
		assertTrue(reminder.getLong("last_use", 0) >= fired);
	}

	@Test
	public void noReminderWithinFiveDays() {
		// Five days less one minute (60,000 ms) ago is still inside the limit, so no reminder is
		// posted.
		reminder.edit().putLong("last_use", System.currentTimeMillis() - 5 * DAY + 60000).commit();
		new ReminderReceiver().onReceive(app, new Intent());
		assertNull(heyThere());
	}

	@Test
	public void noReminderWithNotificationsOff() {
		// Turning this default-preferences switch off stops the reminder even after six idle days.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications", false).commit();
		reminder.edit().putLong("last_use", System.currentTimeMillis() - 6 * DAY).commit();
		new ReminderReceiver().onReceive(app, new Intent());
		assertNull(heyThere());
	}
}
