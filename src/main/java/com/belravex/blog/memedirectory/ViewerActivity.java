/*
 * Shows a swipeable, full-screen run of meme images and extends it as the user reaches the end.
 * The ViewPager gets its pages from ViewerFragmentAdapter. When the last entry of the active
 * source list is selected, ViewerTask fetches the next page off the UI thread and appends it to
 * one of three static lists; the intent flags from_memecontent and from_memefavoritoscontent pick
 * the list, with CategoryFragment as the fallback. Action bar buttons move between pages. Autoplay
 * is a self-reposting Runnable whose ticks reach goNext through mHandler, and its on/off state is
 * read from the play button's title, saved on recreation and restored in onCreate.
 */
package com.belravex.blog.memedirectory;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.belravex.blog.memedirectory.favoritos.MemesContentFavoritosFragment;
import com.belravex.blog.memedirectory.favoritos.TitlesFavoritosFragment;
import com.belravex.blog.memedirectory.parser.Parser;
import com.belravex.blog.memedirectory.vistas.Vineta;
import com.belravex.blog.memedirectory.utils.AdsManager;
import com.belravex.blog.memedirectory.utils.ImageLoader;
import com.belravex.blog.memedirectory.utils.RotationUtils;
import com.belravex.blog.memedirectory.utils.Utils;

import java.util.List;

public class ViewerActivity extends SherlockFragmentActivity {

	ViewerFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	/**
	 * The fetch in progress, or null. A fetch starts only while this is null, so at most one runs
	 * at a time.
	 */
	AsyncTask<Void, Void, List<Vineta>> currentAsyncTask;
	/**
	 * Autoplay interval in milliseconds, read from preferences in onCreate.
	 */
	private int delayTime;
	private MenuItem menuPlay;
	/**
	 * Only seeds the play button's title and icon in onCreateOptionsMenu. It is set only from
	 * saved state, and goPlay never updates it.
	 */
	private boolean autoPlay;
	private static final String AUTOPLAY_KEY = "ViewerActivity$autoplay";
	private boolean from_memecontent = false;
	private boolean from_memefavoritoscontent = false;

	

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		// The theme is set before super.onCreate so that it applies to every view inflated
		// afterwards.
		setTheme(R.style.Theme_Sherlock);

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView. The spinner then stays hidden
		// until a fetch shows it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.visor_activity);
		setSupportProgressBarIndeterminateVisibility(false);

		if (!Utils.isNetworkAvailable(getApplicationContext())) {

			AlertDialog alertDialog = new AlertDialog.Builder(ViewerActivity.this).create();
			alertDialog.setTitle("Attention");
			alertDialog.setMessage("You are not connected to the Internet!");
			alertDialog.setIcon(R.drawable.ic_launcher);
			// The viewer closes once the alert is dismissed, so the alert is seen first.
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			alertDialog.show();
		}

		// The preference is stored as a string, defaulting to "4000" (four seconds). A non-numeric
		// value makes parseInt throw out of onCreate.
		this.delayTime = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("timeautoplay", "4000"));
		
		from_memecontent = getIntent().getBooleanExtra("from_memecontent",false);
		from_memefavoritoscontent = getIntent().getBooleanExtra("from_memefavoritoscontent",false);
		
		currentAsyncTask = null;
		mAdapter = new ViewerFragmentAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		
		// A negative margin makes neighbouring pages overlap by 30 pixels, with a 30-pixel fade at
		// the edges.
		mPager.setPageMargin(-30);
		mPager.setFadingEdgeLength(30);
		// Keeps three pages on each side of the current one alive, so nearby images are not
		// reloaded while swiping.
		mPager.setOffscreenPageLimit(3);
		
		mPager.setAdapter(mAdapter);

		mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Loads the next page of images once the last loaded one is shown
			@Override
			public void onPageSelected(int position) {
				if (from_memecontent) {
					// Fires only on the last loaded entry, e.g. with 20 images only page 19 starts
					// a fetch. The null check stops a second fetch while one runs.
					if(position == (MemesContentFragment.imageList.size() - 1) && currentAsyncTask == null){
						currentAsyncTask = new ViewerTask().execute();
					}
				}else if(from_memefavoritoscontent){
					if(position == (MemesContentFavoritosFragment.imageList.size() - 1) && currentAsyncTask == null){
						currentAsyncTask = new ViewerTask().execute();
					}					
				}else if (position == (CategoryFragment.imageList.size() - 1)&& currentAsyncTask == null) {

					currentAsyncTask = new ViewerTask().execute();
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Any exception here, such as missing extras, is swallowed: the pager stays at page 0 and
		// the title keeps its default.
		try {
			mPager.setCurrentItem(getIntent().getExtras().getInt("position"));
			setTitle(getIntent().getExtras().getString("name"));
			
			if(from_memecontent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				ImageLoader imageLoader = new ImageLoader(this, 64);
				Bitmap bb = imageLoader.getBitmapNow(TitlesFragment.vs.get(getIntent().getExtras().getInt("category_position")).getImgUrl());
				getActionBar().setLogo(new BitmapDrawable(getResources(), bb));
			}
			
		} catch (Exception e) {
		}

		autoPlay = false;
		// Autoplay resumes only if the saved flag is true. The first tick comes after one full
		// delay, and onCreateOptionsMenu titles the button "Pause" from autoPlay so the chain
		// keeps running.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean(AUTOPLAY_KEY)) {
				autoPlay = savedInstanceState.getBoolean(AUTOPLAY_KEY);
				mHandler.postDelayed(mRunnablePlay, delayTime);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancels a fetch still in progress, interrupting its thread. Its onCancelled still keeps
		// the page it fetched and ends the fetch's state.
		if (currentAsyncTask != null)
			currentAsyncTask.cancel(true);

		AdsManager.softFlush();

	}

	/**
	 * Builds a send intent for an image stored as "shared.png" in the app's private files
	 * directory.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		Uri uri = Uri.fromFile(getFileStreamPath("shared.png"));
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		return shareIntent;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The item ids 0 to 4 are the cases matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "First").setIcon(R.drawable.av_previous)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 1, "Previous").setIcon(R.drawable.av_rewind)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 2, 2, !autoPlay ? "Play" : "Pause")
				.setIcon(
						!autoPlay ? R.drawable.av_play
								: R.drawable.av_pause)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 3, 3, "Next").setIcon(R.drawable.av_fast_forward)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 4, 4, "Last").setIcon(R.drawable.av_next)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Index 2 is the play/pause item added above.
		menuPlay = menu.getItem(2);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			goFirst();
			break;
		case 1:
			goPrevious();
			break;
		case 2:
			// The clicked item replaces menuPlay, so goPlay retitles the item the user actually
			// pressed.
			menuPlay = item;
			goPlay();
			break;
		case 3:
			goNext();
			break;
		case 4:
			goLast();
			break;

		default:
			break;
		}

		return true;
	}

	private void goFirst() {
		mPager.setCurrentItem(0, true);
	}

	private void goPrevious() {
		// ViewPager clamps out-of-range indexes, so this does nothing on page 0, and goNext does
		// nothing on the last page.
		mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
	}

	private void goNext() {
		mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
	}

	private void goLast() {
		mPager.setCurrentItem(mPager.getAdapter().getCount() - 1, true);
	}

	/**
	 * The play state lives only in the button title. Pausing just retitles it and the running
	 * chain stops at its next tick; playing drops a tick still queued and starts the chain at once.
	 */
	private void goPlay() {
		if (menuPlay.getTitle().toString().equals("Pause")) {
			menuPlay.setTitle("Play");
			menuPlay.setIcon(R.drawable.av_play);
		} else {
			menuPlay.setTitle("Pause");
			menuPlay.setIcon(R.drawable.av_pause);
			mHandler.removeCallbacks(mRunnablePlay);
			mRunnablePlay.run();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A menu not yet created (null menuPlay) saves false.
		outState.putBoolean(AUTOPLAY_KEY, menuPlay != null ? (menuPlay
				.getTitle().toString().equals("Pause")) : false);
		super.onSaveInstanceState(outState);
	}

	Runnable mRunnablePlay = new Runnable() {

		@Override
		public void run() {

			if (menuPlay != null
					&& menuPlay.getTitle().toString().equals("Pause")) {
				// The next tick is queued before the page advances. Pressing Play therefore moves
				// one page at once, then one more every delayTime, e.g. every 4000 ms by default.
				mHandler.postDelayed(mRunnablePlay, delayTime);
				mHandler.sendEmptyMessage(0);
			} else if (menuPlay != null) {
				menuPlay.setIcon(R.drawable.av_play );
			}

		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The Handler is created with the activity on the UI thread, so each tick's page
			// change runs there.
			goNext();
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the autoplay chain; a rotation restarts it from the saved state.
		mHandler.removeCallbacks(mRunnablePlay);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AdsManager.flush();
		AdsManager.getInstance(this).insertBannerDelayed((FrameLayout) findViewById(R.id.adframe));
		
		// ViewerTask reads TitlesFragment.vs at MemesContentFragment.position (or the favourites
		// pair), so the viewer closes when that list is gone or the index is past its end.
		if (from_memecontent) {
			if (TitlesFragment.vs == null
					|| MemesContentFragment.position >= TitlesFragment.vs.size()) {
				finish();
			}
		}else if(from_memefavoritoscontent){
			if(TitlesFavoritosFragment.vs == null || MemesContentFavoritosFragment.position >= TitlesFavoritosFragment.vs.size()){
				finish();
			}			
		}

	}

	/**
	 * Fetches the next page of images for the current source and appends it to that source's
	 * static list on the UI thread. Rotation stays locked until onPostExecute.
	 */
	private class ViewerTask extends AsyncTask<Void, Void, List<Vineta>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			RotationUtils.disableRotation(ViewerActivity.this);

			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected List<Vineta> doInBackground(Void... params) {
			if (from_memecontent) {
				// The page counter is post-incremented, so pagina 2 requests ".../popular/2" and
				// leaves 3 for the next fetch. This happens even if the fetch then fails.
				return Parser.getParser().getImages(
						TitlesFragment.vs.get(MemesContentFragment.position)
								.getUrlVinetaDetalles()
								+ "/popular/"
								+ MemesContentFragment.pagina++);
			}
			
			else if (from_memefavoritoscontent){
				return Parser.getParser().getImages(TitlesFavoritosFragment.vs.get(MemesContentFavoritosFragment.position).getUrlVinetaDetalles() + "/popular/" + MemesContentFavoritosFragment.pagina++);
			}
			else{
				return Parser.getParser().getImages(
						CategoryFragment.source + CategoryFragment.pagina++);
			}
		}

		/**
		 * Routing through onPostExecute also re-enables rotation and hides the spinner after a
		 * cancel.
		 */
		@Override
		protected void onCancelled(List<Vineta> result) {
			onPostExecute(result);
		}

		@Override
		protected void onPostExecute(List<Vineta> result) {
			// A null result leaves the list and the adapter untouched; clearing currentAsyncTask
			// below still allows a retry.
			if (result != null) {
				(from_memecontent ? MemesContentFragment.imageList : from_memefavoritoscontent
						? MemesContentFavoritosFragment.imageList : CategoryFragment.imageList).addAll(result);
				// The adapter recounts its pages so that the appended images become reachable.
				mAdapter.notifyDataSetChanged();
			}

			// Undoes the rotation lock taken in onPreExecute.
			RotationUtils.enableRotation(ViewerActivity.this);

			setSupportProgressBarIndeterminateVisibility(false);

			currentAsyncTask = null;
		}
	}

}
