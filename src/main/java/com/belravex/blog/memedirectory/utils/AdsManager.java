/*
 * Shows banner ads in a caller-supplied FrameLayout and ChartBoost interstitials on a cycle driven
 * by timers. A banner is inserted after a start delay and hidden by its own timer after
 * SMALL_TIME_AD_SHOWED. cerrarBanner's timer then re-inserts it after SMALL_TIME_BETWEEN, or after
 * SMALL_TIME_BETWEEN_X when the user taps the close button. Every insertion first asks
 * propagandaClikada, which reads the adsActivated flag and the click time stored by bannerClikado
 * in shared preferences, and blocks both kinds of ad for four hours after a click. configureTimes
 * sets the static timing fields, and destroyAds or softDestroyAds stop the timers.
 */
package com.belravex.blog.memedirectory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.belravex.blog.memedirectory.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that drives banner and interstitial ads with java.util.Timer. Timer tasks run on their
 * own threads, so each one reads the context once, as destroyAds may clear it meanwhile, and posts
 * its work to the UI thread through runOnUiThread before touching views.
 */
public class AdsManager {
	/**
	 * Set only by configureTimes; when false, insertBanner adds nothing.
	 */
	private static boolean smallAdsOn = true;
	/**
	 * Delays in milliseconds: SMALL_TIME_BETWEEN_X is the wait before a banner returns after a
	 * close tap, SMALL_TIME_BETWEEN the wait after it hides itself, SMALL_TIME_AD_SHOWED how long
	 * it stays up, SMALL_TIME_STARTDELAY the first wait used by insertBannerDelayed.
	 */
	public static int SMALL_TIME_BETWEEN_X = 50000;
	public static int SMALL_TIME_BETWEEN = 20000;
	public static int SMALL_TIME_AD_SHOWED = 30000;
	public static int SMALL_TIME_STARTDELAY = 20000;
	public static int INTERSTITIAL_TIME_STARTDELAY = 90000;
	public static int INTERSTITIAL_TIME_RECURRENTDELAY = 200000;
	/**
	 * 1000 * 60 * 60 * 4 = 14,400,000 ms, four hours in which no ad is shown after a banner click.
	 */
	public static int SMALL_CLICK_RELOAD_TIME = 1000 * 60 * 60 * 4;
	/**
	 * Name of the shared preferences file holding adsActivated and bannerClicked.
	 */
	public static String SHAREDPREFS="memedirectory";
	/**
	 * Must be an Activity, since insertBanner and every timer task cast it; replaced on each
	 * getInstance call and set to null by destroyAds.
	 */
	private Context mContext;
	private FrameLayout bannerLayout;
	/**
	 * Each timer drives one step: hideAdTimer hides a shown banner, startDelayTimer makes the
	 * first insertion, closedAdTimer brings a hidden banner back.
	 */
	private Timer hideAdTimer;
	private Timer startDelayTimer;
	private Timer closedAdTimer;
	private static AdsManager instance = null;
	private AdView adView;
	private AdsManager(Context c) {
		mContext = c;
	}

	/**
	 * A later call builds no new instance but points the existing one at the new context, so
	 * timers already running post to that activity from then on.
	 */
	public static AdsManager getInstance(Context c) {
		if (instance == null) {
			instance = new AdsManager(c);
		} else {
			instance.mContext = c;
		}
		return instance;
	}

	/**
	 * Cancelling startDelayTimer after the first insertion turns its repeating schedule into a
	 * single shot.
	 */
	private Runnable insertAdDelayedTask = new Runnable() {
		@Override
		public void run() {
			insertBanner(bannerLayout);
			if (startDelayTimer!=null){
			startDelayTimer.cancel();
			startDelayTimer.purge();
			}
		}
	};
	/**
	 * Auto-hide step: removes the banner and schedules its return after SMALL_TIME_BETWEEN,
	 * skipped once destroyAds has cleared the context or the layout.
	 */
	private Runnable hideAdTask = new Runnable() {
		@Override
		public void run() {
			if (hideAdTimer != null) {
				hideAdTimer.cancel();
				hideAdTimer.purge();
			}
			if ((mContext != null) && (bannerLayout != null)) {
				cerrarBanner(SMALL_TIME_BETWEEN);
			}
		}
	};
	/**
	 * Return step posted by closedAdTimer; it inserts a new banner and stops the timer so it does
	 * not fire again.
	 */
	private Runnable insertAdTask = new Runnable() {
		@Override
		public void run() {
			if (bannerLayout != null) {
				insertBanner(bannerLayout);
				if (closedAdTimer!=null){
					closedAdTimer.cancel();
					closedAdTimer.purge();
				}
				
			}
		}
	};
	/**
	 * Shows the interstitial once, then stops interstitialDelayTimer.
	 */
	private Runnable insertInterstitialDelayedTask = new Runnable() {
		@Override
		public void run() {
			insertInterstitial();
			interstitialDelayTimer.cancel();
			interstitialDelayTimer.purge();
		}
	};
	
	/**
	 * The 300000 ms period only matters when no context is set at a firing: the task then posts
	 * nothing and retries every five minutes until a context is set or the timer is cancelled.
	 */
	public void insertBannerDelayed(FrameLayout bannerLayout) {
		this.bannerLayout = bannerLayout;
		startDelayTimer = new Timer();
		startDelayTimer.schedule(new TimerTask() {
			public void run() {
				Activity a = (Activity) mContext;
				if (a != null)
					a.runOnUiThread(insertAdDelayedTask);
			}
		}, SMALL_TIME_STARTDELAY,300000);
	}
	/**
	 * Same as the one-argument form, with the first wait given in milliseconds.
	 */
	public void insertBannerDelayed(FrameLayout bannerLayout, long delay){
		this.bannerLayout = bannerLayout;
		startDelayTimer = new Timer();
		startDelayTimer.schedule(new TimerTask() {
			public void run() {
				Activity a = (Activity) mContext;
				if (a != null)
					a.runOnUiThread(insertAdDelayedTask);
			}
		}, delay,300000);

		
	}

	/**
	 * Builds a new AdView on each call, adds it at the bottom centre of the layout and loads an
	 * ad; the close button and the auto-hide timer are added only once an ad arrives.
	 */
	public void insertBanner(FrameLayout bannerLayout) {
		if (!propagandaClikada() && smallAdsOn) {
			this.bannerLayout = bannerLayout;
			adView = new AdView((Activity) mContext, AdSize.BANNER,
					"YOUR_ADMOB_PUBLISHER_ID");
			FrameLayout.LayoutParams alp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			bannerLayout.addView(adView, alp);
			adView.setAdListener(new AdListener() {
				// Runs when the ad's full-screen view closes after a tap; counts as a click, which
				// stops all ads for SMALL_CLICK_RELOAD_TIME.
				public void onDismissScreen(Ad ad) {
					bannerClikado();
				}

				public void onFailedToReceiveAd(Ad ad, ErrorCode error) {

				}

				public void onLeaveApplication(Ad ad) {

				}

				public void onPresentScreen(Ad ad) {

				}

				public void onReceiveAd(Ad ad) {
					if (mContext != null) {

						// 14 dp in pixels for the current screen; at a density of 2.0 the close
						// button is 28 × 28 px in the top-right corner.
						int adCloseSize = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 14,
								mContext.getResources().getDisplayMetrics());
						
							FrameLayout.LayoutParams aclp = new FrameLayout.LayoutParams(
									adCloseSize, adCloseSize, Gravity.RIGHT
											| Gravity.TOP);
							if (mContext != null) {
								ImageView closeAds = new ImageView(mContext);
								closeAds.setImageResource(R.drawable.closead);
								closeAds.setClickable(true);
								// Tapping close stops the auto-hide, so the banner is hidden once
								// and returns after the longer SMALL_TIME_BETWEEN_X.
								closeAds.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (hideAdTimer != null) {
											hideAdTimer.cancel();
											hideAdTimer.purge();
										}

										cerrarBanner(SMALL_TIME_BETWEEN_X);

									}
								});

								bannerLayout.addView(closeAds, aclp);
								// A refreshed ad replaces the auto-hide of the one before it.
								if (hideAdTimer != null)
									hideAdTimer.cancel();
								hideAdTimer = new Timer();
								// Hides the banner SMALL_TIME_AD_SHOWED ms after the ad arrives;
								// hideAdTask cancels this timer on its first run.
								hideAdTimer.schedule(new TimerTask() {
									@Override
									public void run() {
										Activity a = (Activity) mContext;
										if (a != null)
											a.runOnUiThread(hideAdTask);
									}
								}, SMALL_TIME_AD_SHOWED, 300000);
								// Shows the hint on about half of the received ads.
								Random r = new Random();
								if (r.nextBoolean()) {
									Utils.showSpecialToast(
											"Click the banner and it will disappear!",
											(Activity) mContext);

								}
							}

						
					}
				}
			});
			adView.loadAd(new AdRequest());
		}

	}

	
	/**
	 * Returns true while ads must stay hidden. The result starts at true, so nothing is shown with
	 * no context or with adsActivated false or missing. Otherwise the time since bannerClicked
	 * decides: a click 3 hours ago gives 10,800,000 ≤ 14,400,000, so true. With no stored click
	 * the value read is 0, the gap is the whole current time, and the result is false.
	 */
	public boolean propagandaClikada() {
		boolean adUltimoClick = true;
		long sinceClick = 0;
		if (mContext != null) {
			SharedPreferences settings = mContext.getSharedPreferences(SHAREDPREFS, Context.MODE_PRIVATE); 
			boolean adsActivated = settings.getBoolean("adsActivated", false);
			if (adsActivated) {
				long bannerClicked = settings.getLong("bannerClicked", 0);
				sinceClick = System.currentTimeMillis() - bannerClicked;
				if (sinceClick <= SMALL_CLICK_RELOAD_TIME) {
					adUltimoClick = true;
				} else {
					adUltimoClick = false;
				}
			}
		}
		return adUltimoClick;
	}

	/**
	 * Stores the current time as bannerClicked, which propagandaClikada reads, and removes the
	 * banner; needs mContext and bannerLayout set.
	 */
	protected void bannerClikado() {
		SharedPreferences settings = mContext.getSharedPreferences(SHAREDPREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("bannerClicked", System.currentTimeMillis());
		editor.commit();
		bannerLayout.removeAllViews();

	}

	/**
	 * Hides the banner and schedules insertAdTask after tiempoReOpen ms. Does nothing, and
	 * schedules no return, when no AdView has been built yet or the layout is gone.
	 */
	protected void cerrarBanner(int tiempoReOpen) {
		if ((this.bannerLayout == null) || (this.adView==null))
			return;

		adView.stopLoading();
		bannerLayout.removeAllViews();
		closedAdTimer = new Timer();
		closedAdTimer.schedule(new TimerTask() {
			public void run() {
				Activity a = (Activity) mContext;
				if (a != null)
					a.runOnUiThread(insertAdTask);
			}
		}, tiempoReOpen, 300000);
	}


	/**
	 * Full teardown: stops every timer, clears the context so a task already in flight posts
	 * nothing, empties the layout and destroys the AdView. getInstance must be called again with a
	 * context before reuse.
	 */
	public void destroyAds() {
		if (hideAdTimer != null) {
			hideAdTimer.cancel();
			hideAdTimer.purge();
			hideAdTimer=null;
		}
		if (closedAdTimer != null) {
			closedAdTimer.cancel();
			closedAdTimer.purge();
			closedAdTimer=null;
		}
		if (startDelayTimer != null) {
			startDelayTimer.cancel();
			startDelayTimer.purge();
			startDelayTimer=null;
		}
		if (interstitialDelayTimer != null)
			interstitialDelayTimer.cancel();
		
		mContext = null;
		if (bannerLayout!=null)
			bannerLayout.removeAllViews();
		bannerLayout = null;
		if (adView != null) {
			adView.destroy();
			adView=null;
		}
		
	}
	/**
	 * Applies one of ten banner profiles; values below 0 or above 9 fall back to 0, which turns
	 * banners off and leaves the delays as they were. At level 5 the first banner comes after 15
	 * s, stays 30 s, and returns 70 s after hiding itself or 120 s after a close tap. Timers
	 * already scheduled keep their old delays.
	 */
	public static void configureTimes(int smallAdsConfig, int bigAdsConfig){
		
		if (smallAdsConfig<0)
			smallAdsConfig=0;
		
		if (smallAdsConfig>9)
			smallAdsConfig=0;
			
		
		
		switch (smallAdsConfig){
			case 0:{
				//Don't show Small Ads
				smallAdsOn = false;
			}
			break;
			case 1:{
				smallAdsOn = true;
				SMALL_TIME_BETWEEN_X=240000;
				SMALL_TIME_BETWEEN = 120000;
				SMALL_TIME_AD_SHOWED = 15000;
				SMALL_TIME_STARTDELAY = 30000;
			}
			break;
			case 2:{
				smallAdsOn = true;
				SMALL_TIME_BETWEEN_X=210000;
				SMALL_TIME_BETWEEN = 90000;
				SMALL_TIME_AD_SHOWED = 15000;
				SMALL_TIME_STARTDELAY = 25000;
			}
			break;
			case 3:{
				smallAdsOn = true;
				SMALL_TIME_BETWEEN_X=180000;
				SMALL_TIME_BETWEEN = 90000;
				SMALL_TIME_AD_SHOWED = 20000;
				SMALL_TIME_STARTDELAY = 20000;
			}
			break;
			case 4:{
				smallAdsOn = true;
				SMALL_TIME_BETWEEN_X=150000;
				SMALL_TIME_BETWEEN = 80000;
				SMALL_TIME_AD_SHOWED = 30000;
				SMALL_TIME_STARTDELAY = 20000;
			}
			break;
			case 5:{
				smallAdsOn = true;
				SMALL_TIME_BETWEEN_X=120000;
				SMALL_TIME_BETWEEN = 70000;
				SMALL_TIME_AD_SHOWED = 30000;
				SMALL_TIME_STARTDELAY = 15000;
			}
			break;
			case 6:{
				smallAdsOn = true;
				SMALL_TIME_BETWEEN_X=100000;
				SMALL_TIME_BETWEEN = 60000;
				SMALL_TIME_AD_SHOWED = 35000;
				SMALL_TIME_STARTDELAY = 15000;
			}
			break;
			case 7:{
				smallAdsOn = true;
				SMALL_TIME_BETWEEN_X=100000;
				SMALL_TIME_BETWEEN = 50000;
				SMALL_TIME_AD_SHOWED = 35000;
				SMALL_TIME_STARTDELAY = 10000;
			}
			break;
			case 8:{
				smallAdsOn = true;
				SMALL_TIME_BETWEEN_X=90000;
				SMALL_TIME_BETWEEN = 40000;
				SMALL_TIME_AD_SHOWED = 35000;
				SMALL_TIME_STARTDELAY = 5000;
			}
			break;
			case 9:{
				smallAdsOn = true;
				SMALL_TIME_BETWEEN_X=80000;
				SMALL_TIME_BETWEEN = 30000;
				SMALL_TIME_AD_SHOWED = 35000;
				SMALL_TIME_STARTDELAY = 5000;
			}
			break;
		}
		
		
	}
	/**
	 * Static shortcut to destroyAds; does nothing before the first getInstance.
	 */
	public static void flush(){

		if (instance != null) {
			instance.destroyAds();
		} 
	}
	/**
	 * Configures the shared ChartBoost instance on every call and shows an interstitial, gated by
	 * the same click window as the banners.
	 */
	public void insertInterstitial(){
		
		if (!propagandaClikada()){
			
			ChartBoost _cb = ChartBoost.getSharedChartBoost(mContext);
			_cb.setAppId("YOUR_CHARTBOOST_APP_ID");
			_cb.setAppSignature("YOUR_CHARTBOOST_APP_SIGNATURE"); 
			_cb.install();
			_cb.setDelegate(new ChartBoostDelegate() {});
			_cb.showInterstitial();
		}
	}
	/**
	 * Shows an interstitial after delay ms; the repeating period only brings retries while no
	 * context is set.
	 */
	public void insertInterstitialDelayed(int delay){
		// A new request replaces one still waiting, whose timer would otherwise repeat for good.
		if (interstitialDelayTimer != null)
			interstitialDelayTimer.cancel();
		interstitialDelayTimer = new Timer();
		interstitialDelayTimer.schedule(new TimerTask() {
			public void run() {
				Activity a = (Activity) mContext;
				if (a != null)
					a.runOnUiThread(insertInterstitialDelayedTask);
			}
		}, delay,300000);
		
	}
	private Timer interstitialDelayTimer;
	/**
	 * Obtains the shared ChartBoost instance with the given context.
	 */
	public static void resume(Context c){
			ChartBoost.getSharedChartBoost(c);
	}
	
	// Stops the banner timers and clears the banner, keeping the context.
	public static void softFlush(){
		if (instance != null) {
			instance.softDestroyAds();
		} 
	}
	/**
	 * Unlike destroyAds, this leaves the layout reference, the AdView and any pending interstitial
	 * in place, so insertBannerDelayed can restart the cycle.
	 */
	public void softDestroyAds() {
		if (hideAdTimer != null) {
			hideAdTimer.cancel();
			hideAdTimer.purge();
			hideAdTimer=null;
		}
		if (closedAdTimer != null) {
			closedAdTimer.cancel();
			closedAdTimer.purge();
			closedAdTimer=null;
		}
		if (startDelayTimer != null) {
			startDelayTimer.cancel();
			startDelayTimer.purge();
			startDelayTimer=null;
		}
		if (bannerLayout!=null)
			bannerLayout.removeAllViews();

		
	}
}
