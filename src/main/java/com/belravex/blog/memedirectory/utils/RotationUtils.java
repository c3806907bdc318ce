/*
 * Locks an activity to the orientation it is currently showing, or releases that lock, and hides
 * the soft keyboard. Each lock is taken in two steps: the configuration orientation chooses
 * portrait or landscape, and from Froyo onwards the display rotation chooses the normal or reverse
 * variant. The Fragment overloads first wait for the fragment to have an activity, polling on the
 * calling thread, and return without doing anything if none appears.
 */
package com.belravex.blog.memedirectory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.Surface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class RotationUtils {
	
	@SuppressWarnings("deprecation")
	public static void disableRotation(Fragment f){
		int mRetry=0;
		// getActivity is checked once at the start and again after each 100 ms sleep. The method
		// returns when mRetry is already past 100 at a check, which is the 102nd check, after 101
		// sleeps or about 10 seconds of blocking.
		while(f.getActivity()==null){
			if(mRetry++>100) return;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Activity activity = f.getActivity();
	    switch (activity.getResources().getConfiguration().orientation) {
	        case Configuration.ORIENTATION_PORTRAIT:
	            // Below Froyo the plain portrait constant is requested and the display rotation is
	            // not read.
	            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.FROYO){
	                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            }else {
	                // Compatibilty to 8 is OK for disableRotation
	                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

	                // In a portrait configuration, rotation 90 or 180 maps to reverse portrait.
	                // Rotation 0 or 270 falls to the default and maps to plain portrait.
	                switch(rotation){
	                    case Surface.ROTATION_90:  // (1)
	                    case Surface.ROTATION_180: // (2)
	                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	                        break;
	                    default:    
	                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                        break;
	                }
	            }
	            break;
	        case Configuration.ORIENTATION_LANDSCAPE:
	            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.FROYO){
	                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            }else {
	                // Compatibilty to 8 is OK for disableRotation in Landscape
	                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

	                // In a landscape configuration, rotation 0 or 90 keeps plain landscape.
	                // Rotation 180 or 270 maps to reverse landscape.
	                switch(rotation){
	                    case Surface.ROTATION_0:    //(0)
	                    case Surface.ROTATION_90:   //(1)
	                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                        break;
	                    default:    
	                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	                        break;
	                }
	            }
	            break;
	    }
	}
	
	public static void enableRotation(Fragment f)
	{
		int mRetry=0;
		while(f.getActivity()==null){
			if(mRetry++>100) return;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	    // UNSPECIFIED returns orientation control to the system, which undoes either
	    // disableRotation overload.
	    f.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public static boolean hideSoftKeyBoard(Activity activity, EditText et) {
		if (activity == null)
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		// Returns true once the hide request has been issued. Any exception in the lookup or the
		// call, such as a null activity or EditText, returns false.
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Uses the same mapping as the Fragment overload but acts immediately, so the activity must be
	 * non-null.
	 */
	public static void disableRotation(Activity activity){
	    switch (activity.getResources().getConfiguration().orientation) {
	        case Configuration.ORIENTATION_PORTRAIT:
	            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.FROYO){
	                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            }else {
	                // Compatibilty to 8 is OK for disableRotation
	                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

	                switch(rotation){
	                    case Surface.ROTATION_90:  // (1)
	                    case Surface.ROTATION_180: // (2)
	                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	                        break;
	                    default:    
	                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                        break;
	                }
	            }
	            break;
	        case Configuration.ORIENTATION_LANDSCAPE:
	            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.FROYO){
	                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            }else {
	                // Compatibilty to 8 is OK for disableRotation in Landscape
	                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

	                switch(rotation){
	                    case Surface.ROTATION_0:    //(0)
	                    case Surface.ROTATION_90:   //(1)
	                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                        break;
	                    default:    
	                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	                        break;
	                }
	            }
	            break;
	    }
	}
	
	public static void enableRotation(Activity activity)
	{
	    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
