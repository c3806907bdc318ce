/*
 * Checks in the background whether the app's Play Store listing shows a different version from the
 * installed one and, if so, posts a status-bar notification that opens the store page. A worker
 * thread fetches the listing with Parser.getHtml and parses it with HtmlCleaner. It takes the text
 * of the first dd element whose itemprop is softwareVersion and compares it with the installed
 * versionName, then calls createNotification on a mismatch.
 */
package com.belravex.blog.memedirectory.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belravex.blog.memedirectory.R;
import com.belravex.blog.memedirectory.parser.Parser;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class AppUpdateChecker {

	
	/**
	 * Fixed ID, so a new update notice replaces an earlier one still showing.
	 */
	private static final int UPDATE_NOTIFY_ID = 1;
	/**
	 * Update notification process.
	 */
	
	public static void checkUpdateAndNotifyToStatusBar(final Activity activity) {
		 
		// The page fetch runs off the UI thread. Looper.prepare lets code that needs a Looper run
		// here. The looper is quit before Looper.loop at the end, so the thread ends once the check
		// is done.
		Thread thread = new Thread(){
			public void run(){
				Looper.prepare();
				try {
					String app_package = activity.getApplicationContext().getPackageName();
					String html = Parser.getHtml("https://play.google.com/store/apps/details?id="+app_package);
					HtmlCleaner cln = new HtmlCleaner();
					
					// Sentinel kept when no matching element is found; the check then stops
					// without notifying.
					String version_gplay="not found";
					TagNode root=cln.clean(html);


					// The true argument searches the whole tree, not only the root's direct
					// children.
					TagNode[] myElements = root.getElementsByName("dd", true);
				
					
					for (int i = 0; myElements != null  && i < myElements.length; i++) {
						String itemprop = myElements[i].getAttributeByName("itemprop");
						
						if (itemprop != null &&itemprop.equalsIgnoreCase("softwareVersion")) {
							version_gplay=myElements[i].getText().toString();
							
							break; //<- get the softwareVersion
						}
						
					}
				
					// Returning here ends the thread without reaching Looper.loop.
					if(version_gplay.equals("not found")) return;
					Log.i("Google Play Version: ",version_gplay);
					String my_version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
					// Plain string comparison, not an ordering: any difference notifies, so a
					// listing of 1.2 against an installed 1.3 also notifies.
					if (!version_gplay.equals(my_version)) {
						Log.v(activity.getApplicationContext().getPackageName(),"update_need");
						createNotification(activity);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thread.start();
		
	}

	private static void createNotification(Activity activity) {
		NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "New update avalible";
		long when = System.currentTimeMillis();

		Context context = activity.getApplicationContext();
		CharSequence contentTitle = "Update avalible";
		CharSequence contentText = "New update avalible. Click here to update";

		// Opens this package's store listing when the notification is tapped.
		Intent markedMarketIntent = 
				new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://details?id="+
									activity.getApplicationContext().getPackageName()));
		
		
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, markedMarketIntent, 0);

		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(icon)
				.setTicker(tickerText).setWhen(when).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(contentIntent).getNotification();

		// Assigning rather than OR-ing replaces any flags the builder set.
		notification.flags = Notification.FLAG_AUTO_CANCEL //auto_cancel option.
				| Notification.FLAG_INSISTENT; //repeat the alert until acknowledged.

		mNotificationManager.notify(UPDATE_NOTIFY_ID, notification);
	}
}
