/*
 * Posts a reminder notification when a broadcast arrives, provided the stored last-use time is
 * older than AppReminder.NOTIFICATION_INTERVAL and the "notifications" preference is on; that
 * preference defaults to true when it is unset.
 */
package com.belravex.blog.memedirectory.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		long lastUse = AppReminder.getLastUse(context);
		
		if(lastUse+AppReminder.NOTIFICATION_INTERVAL<System.currentTimeMillis()){
			// The last-use time is refreshed before the preference is checked, so the interval
			// restarts even when notifications are turned off.
			AppReminder.setLastUse(context);
			
	        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			boolean notification = settings.getBoolean("notifications", true);
			
	        if (notification){
	        	String mensaje = "Take a look at our new submissions ;)";
	        	String titulo = "Hey there!";
		        AppReminder.sendNotification(context, titulo, mensaje);
	        }
		}		
	}
}
