package com.belravex.blog.memedirectory.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.belravex.blog.memedirectory.R;

public class Utils {

	/**
	 * True when there is an active network and it is connected.
	 */
	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Welcome dialog of the home screen, shown on the first start only ("Utils" prefs,
	 * key "start_dialog_shown").
	 */
	public static void showStartDialog(Activity a) {
		SharedPreferences sp = a.getSharedPreferences("Utils", Context.MODE_PRIVATE);
		if (sp.getBoolean("start_dialog_shown", false))
			return;
		sp.edit().putBoolean("start_dialog_shown", true).commit();

		new AlertDialog.Builder(a)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("Welcome to " + a.getString(R.string.app_name))
				.setMessage("Featured: the latest memes.\n"
						+ "Popular: the most voted ones.\n"
						+ "Random: a bit of everything.\n"
						+ "Memes: browse them by category.\n"
						+ "Favourites: the categories you like.\n"
						+ "Settings: autoplay, storage and notifications.")
				.setPositiveButton("OK", null)
				.show();
	}

	public static void showSpecialToast(String msg, Activity a) {
		Toast.makeText(a, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * dp to pixels for the screen's density (160 dpi: 1 dp = 1 px).
	 */
	public static float convertDpToPixel(float dp, Context c) {
		return dp * c.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}
}
