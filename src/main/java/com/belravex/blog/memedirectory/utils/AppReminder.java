package com.belravex.blog.memedirectory.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.belravex.blog.memedirectory.MemeDirectoryActivity;
import com.belravex.blog.memedirectory.R;

import java.util.Calendar;

public class AppReminder {

	/**
	 * This class sets a repeating alarm every CHECKING_INTERVAL that fires
	 * ReminderReceiver, used to remind the user to use the app.
	 */

	protected final static long NOTIFICATION_INTERVAL = 1000 * 60 * 60 * 24 * 5;
	/**
	 * 1000*60*60*8 = 28,800,000 ms (8 h). NOTIFICATION_INTERVAL is 432,000,000 ms (5 days). Both
	 * fit in int arithmetic before widening to long.
	 */
	protected final static long CHECKING_INTERVAL = 1000 * 60 * 60 * 8;

	/**
	 * Records now as the last use. Because the intent and request code 0 are the same each time,
	 * cancel matches the earlier alarm, so repeated calls replace it rather than adding alarms.
	 * The first firing comes one interval from now.
	 */
	public static void setalarm(Context mContext) {
		setLastUse(mContext);
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// Defining the intent and broadcast to be executed every
		// CHECKING_INTERVAL with the alarmmanager
		Intent broadcast_intent = new Intent(mContext, ReminderReceiver.class);
		// Pending intent creation and configuration to be dispatched
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
				broadcast_intent, 0);
		// Cancels any previous alarm before setting it again.
		alarmManager.cancel(pendingIntent);
		
		Calendar now = Calendar.getInstance();
		long alarm_fire_time = now.getTimeInMillis()+CHECKING_INTERVAL;

		// Configure the AlarmBroadcast to fit the criteria(Receiver class, type
		// of alarm, time, pending intent.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarm_fire_time,
				CHECKING_INTERVAL, pendingIntent);
	}

	protected static void setLastUse(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("AppReminder",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong("last_use", System.currentTimeMillis());
		ed.commit();

	}

	/**
	 * Returns 0 if the app has never recorded a use.
	 */
	protected static long getLastUse(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("AppReminder",
				Context.MODE_PRIVATE);
		return sp.getLong("last_use", 0);
	}

	protected static void sendNotification(Context mContext, String title,
			String message) {
		// do notification
		// prepare intent which is triggered if the
		// notification is selected

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(message);

		Intent resultIntent = new Intent(mContext, MemeDirectoryActivity.class);

		// The stack builder object will contain an artificial back stack for
		// the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your application to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.from(mContext);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(MemeDirectoryActivity.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
		// each call.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// this is the ID which allows to update the notification later on
		Notification not = mBuilder.getNotification();
		not.flags |= Notification.FLAG_AUTO_CANCEL;
		// With a fixed id, a new reminder replaces the previous one instead of stacking.
		// FLAG_AUTO_CANCEL removes it when tapped.
		mNotificationManager.notify(51574, not);
	}
}
