package com.belravex.blog.memedirectory;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Plain Activity, without the Sherlock theme, that shows its layout and options menu.
 */
public class MemeDirectoryCreator extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meme_directory_creator);
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_meme_directory_creator, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

}
