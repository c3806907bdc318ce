/*
 * Counts launches and records the first launch time in the apprater preferences, then shows a
 * rating dialog once both thresholds are met. app_launched is called on each launch. Two of the
 * dialog's buttons, Rate and No thanks, stop all later prompts by setting dontshowagain. The
 * third, Later, clears both counters so counting begins anew.
 */
package com.belravex.blog.memedirectory.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.belravex.blog.memedirectory.R;

/**
 * Asks for a rating once the app has been used for DAYS_UNTIL_PROMPT days and
 * LAUNCHES_UNTIL_PROMPT launches. State lives in the "apprater" prefs.
 */
public class AppRater {
	public final static int DAYS_UNTIL_PROMPT = 3;
	public final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once dontshowagain is set, nothing is counted or stored any more.
		if (prefs.getBoolean("dontshowagain", false))
			return;

		SharedPreferences.Editor editor = prefs.edit();
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch was stored yet, so the first call records the current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		// The new count is committed before the threshold check, so it is kept whether or not the
		// dialog shows.
		editor.commit();

		// With 3 days and 7 launches, the dialog shows from the 7th launch on, once at least
		// 3*24*60*60*1000 = 259,200,000 ms have passed since the first launch. The 24L keeps the
		// product in long arithmetic. The dialog shows on every call while both conditions hold.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis()
				>= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
			showRateDialog(mContext, prefs);
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
		String name = mContext.getString(R.string.app_name);
		new AlertDialog.Builder(mContext)
				.setTitle("Rate " + name)
				.setMessage("If you enjoy " + name + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
						// Opens the store page through a market: URI built from this app's package
						// name.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + mContext.getPackageName())));
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Counting starts over
						prefs.edit().remove("launch_count").remove("date_firstlaunch").commit();
					}
				})
				.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				})
				.show();
	}
}
