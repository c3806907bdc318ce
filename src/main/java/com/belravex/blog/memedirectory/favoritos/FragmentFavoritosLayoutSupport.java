/*
 * Hosts the favourites list screen: it applies the Sherlock theme and inflates its layout, and
 * with no network it shows a warning dialog whose dismissal finishes the activity. Banner ads are
 * flushed on each resume and re-inserted after a 2000 ms delay, then soft-flushed on pause. Item
 * selections reported by the list are forwarded to the static listFragment's showDetails. The
 * nested DetailsFavoritosActivity hosts the details fragment in portrait with the launch intent's
 * extras, and finishes straight away in landscape.
 */
package com.belravex.blog.memedirectory.favoritos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belravex.blog.memedirectory.R;
import com.belravex.blog.memedirectory.utils.AdsManager;
import com.belravex.blog.memedirectory.utils.Utils;

public class FragmentFavoritosLayoutSupport extends SherlockFragmentActivity 
	implements TitlesFavoritosFragment.OnItemSelectedListener{

	/**
	 * onItemSelected calls through this static field, so it has to hold the list fragment before
	 * any item is picked.
	 */
	protected static TitlesFavoritosFragment listFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it is already in force when the window
		// and layout are created.
		setTheme(R.style.Theme_Sherlock); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_favoritos_layout_support);
		// With no network the warning is shown and the activity finishes once it is dismissed.
		if (!Utils.isNetworkAvailable(getApplicationContext())) {
	    	
	    	 AlertDialog alertDialog = new AlertDialog.Builder(
	             FragmentFavoritosLayoutSupport.this).create();
	 
	    	 // Setting Dialog Title
	         alertDialog.setTitle("Attention");
	 
	         // Setting Dialog Message
	         alertDialog.setMessage("You are not connected to the Internet!");
	 
	         // Setting Icon to Dialog
	         alertDialog.setIcon(R.drawable.ic_launcher);

	         alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        	 @Override
	        	 public void onDismiss(DialogInterface dialog) {
	        		 finish();
	        	 }
	         });
	         alertDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdsManager.flush();
		AdsManager.getInstance(this).insertBannerDelayed((FrameLayout)findViewById(R.id.adframe), 2000L);
	}

	@Override
	protected void onPause() {
		AdsManager.softFlush();
		super.onPause();
	}

	@Override
	public void onItemSelected(int position) {
		listFragment.showDetails(position);
	}

	public static class DetailsFavoritosActivity extends SherlockFragmentActivity {

		// In landscape mode this activity is not used and closes itself.
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(R.style.Theme_Sherlock); 
			super.onCreate(savedInstanceState);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				finish();
				return;
			}

			// This runs only on a fresh start, because after a restore the fragment manager
			// re-adds the saved details fragment and adding it again would duplicate it.
			if (savedInstanceState == null) {
				// During initial setup, plug in the details fragment.
				MemesContentFavoritosFragment details = new MemesContentFavoritosFragment();
				details.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
			}
		}
	}
}
