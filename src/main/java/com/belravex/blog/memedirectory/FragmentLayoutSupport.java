package com.belravex.blog.memedirectory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belravex.blog.memedirectory.utils.AdsManager;
import com.belravex.blog.memedirectory.utils.Utils;

/**
 * Hosts the TitlesFragment list and passes selections back to it.
 */
public class FragmentLayoutSupport extends SherlockFragmentActivity
implements TitlesFragment.OnItemSelectedListener {

	protected static TitlesFragment listFragment;

	/**
	 * Create the main activity. If there is no network connection, an alert
	 * is shown and the activity is finished when it is dismissed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_layout_support);
		
		// Without a network connection, the alert is shown and the activity finishes once it is
		// dismissed, so the alert is seen first.
		if(!Utils.isNetworkAvailable(getApplicationContext())) {
			AlertDialog alertDialog = new AlertDialog.Builder(FragmentLayoutSupport.this).create();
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
			// Showing Alert Message
			alertDialog.show();
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume flushes the ad state and requests a new banner for adframe after 2000 ms.
		AdsManager.flush();
		FrameLayout fl = (FrameLayout)findViewById(R.id.adframe);
		AdsManager.getInstance(this).insertBannerDelayed(fl, 2000);

	}

	@Override 
	protected void onPause() {
		// The soft flush runs before super.onPause here.
		AdsManager.softFlush();
		
		super.onPause(); 
	}

	/**
	 * Delegates to the list fragment to show the details of the selected item.
	 */
	@Override
	public void onItemSelected(int position) {
		// listFragment is static and must be assigned before any selection arrives.
		listFragment.showDetails(position);
	} 

	/**
	 * This is the secondary activity, to show what the user has selected.
	 */
	public static class DetailsActivity extends SherlockFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(R.style.Theme_Sherlock);
			super.onCreate(savedInstanceState);

			// The details screen is only used in portrait.
			if (getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_LANDSCAPE) {
				// Not used in landscape orientation.
				finish();
				return;
			}

			// The fragment is added only on first creation. After recreation the fragment manager
			// restores it, so adding it again would duplicate it.
			if (savedInstanceState == null) {
				// During initial setup, plug in the details fragment.
				MemesContentFragment details = new MemesContentFragment();
				details.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
			}
		}
	}
}
