/*
 * Shows a full-screen splash layout with no title bar. After two seconds it opens
 * MemeDirectoryActivity and closes itself.
 */
package com.belravex.blog.memedirectory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

public class Splash1 extends Activity {
	private VideoView myVideoView;
	Handler mHandler = new Handler();
	/**
	 * Runs on the main thread through mHandler. Calling finish removes the splash, so Back does
	 * not return to it.
	 */
	Runnable mProgressRunner = new Runnable() {
	    public void run() {
	        // Start main app activity
	        Intent i = new Intent(Splash1.this, MemeDirectoryActivity.class);
	        startActivity(i);
	        finish();
	        // Close splash screen
	    }
	};
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_image);
        
        // The delay is in milliseconds: 2000 keeps the splash up for two seconds.
        mHandler.postDelayed(mProgressRunner, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left early, or rotated, opens nothing; the new one posts its own delay.
        mHandler.removeCallbacks(mProgressRunner);
    }
}
