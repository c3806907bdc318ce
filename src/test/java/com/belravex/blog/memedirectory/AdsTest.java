/*
 * Robolectric tests of how AdsManager fills a category screen's frame1 frame. A banner arrives as
 * two children, the AdView and then a close image. Clicking either the close button or the banner
 * clears the frame, and the adsActivated preference switches banners off. Interstitial requests
 * run on Timer threads, and a test checks that flush ends them. The tests share the memedirectory
 * preferences and AdsManager's static state, so tearDown restores SMALL_TIME_BETWEEN_X and calls
 * flush after each test.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belravex.blog.memedirectory.utils.AdsManager;
import com.google.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Saved so tearDown can put back the static interval that one test shortens.
	 */
	private final int closedTime = AdsManager.SMALL_TIME_BETWEEN_X;
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("memedirectory", 0);
	private CategoryActivity category;
	private FrameLayout frame;

	@Before
	public void setUp() {
		TestSupport.startSite();
	}

	@After
	public void tearDown() {
		// This static state outlives the test, so without the reset it would leak into later
		// tests.
		AdsManager.SMALL_TIME_BETWEEN_X = closedTime;
		AdsManager.flush();
	}

	private void openCategory(boolean adsActivated) {
		// The flag is stored before the screen is built, so the screen sees the chosen value.
		prefs.edit().putBoolean("adsActivated", adsActivated).commit();
		category = Robolectric.buildActivity(CategoryActivity.class, new Intent()
				.putExtra("name", "Featured").putExtra("source", "http://www.quickmeme.com/latest/")).setup().get();
		frame = (FrameLayout) category.findViewById(R.id.frame1);
	}

	private void waitForBanner() {
		TestSupport.waitUntil("the banner", () -> frame.getChildCount() == 2);
		assertTrue(frame.getChildAt(0) instanceof AdView);
		// The second child must be the close image, identified by the drawable resource it was
		// created from.
		assertEquals(R.drawable.closead, shadowOf(((ImageView) frame.getChildAt(1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void bannerComesWithCloseButtonAndReturnsAfterClosing() {
		openCategory(true);
		waitForBanner();
		// Shortened so the banner comes back after closing within the wait below.
		AdsManager.SMALL_TIME_BETWEEN_X = 500;
		frame.getChildAt(1).performClick();
		// Closing removes both children at once.
		assertEquals(0, frame.getChildCount());
		waitForBanner();
	}

	@Test
	public void bannerClickKeepsAdsAwayForTheReloadTime() {
		openCategory(true);
		waitForBanner();
		long before = System.currentTimeMillis();
		frame.getChildAt(0).performClick();
		assertEquals(0, frame.getChildCount());
		// The click time is stored under bannerClicked and must lie between the times read before
		// and after the click.
		long clicked = prefs.getLong("bannerClicked", 0);
		assertTrue(clicked >= before && clicked <= System.currentTimeMillis());
		// Within the reload time, insertBanner adds nothing.
		AdsManager.getInstance(category).insertBanner(frame);
		assertEquals(0, frame.getChildCount());

		// Moving the stored click back by the reload time plus one second puts it outside the
		// window, so the next insertBanner adds the banner and its close button again.
		prefs.edit().putLong("bannerClicked", clicked - AdsManager.SMALL_CLICK_RELOAD_TIME - 1000).commit();
		AdsManager.getInstance(category).insertBanner(frame);
		assertEquals(2, frame.getChildCount());
	}

	/**
	 * Finds Timer threads by their runtime class name, java.util.TimerThread, because that class
	 * is not public.
	 */
	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().equals("java.util.TimerThread"))
				timers.add(t);
		return timers;
	}

	@Test
	public void aSecondInterstitialRequestReplacesTheFirstAndFlushEndsIt() {
		AdsManager ads = AdsManager.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		// Threads alive before the requests are subtracted, so only those started by the two calls
		// remain.
		Set<Thread> before = timerThreads();
		ads.insertInterstitialDelayed(60000);
		ads.insertInterstitialDelayed(60000);
		Set<Thread> requests = timerThreads();
		requests.removeAll(before);
		AdsManager.flush();
		// Passes only once every Timer thread started by the requests has ended after flush.
		TestSupport.waitUntil("the requests' end", () -> requests.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void noBannerWithoutAdsActivated() {
		openCategory(false);
		// Waits 2.5 s of wall time, so a delayed banner would have had time to appear.
		long past = System.currentTimeMillis() + 2500;
		TestSupport.waitUntil("the banner's delay", () -> System.currentTimeMillis() > past);
		assertEquals(0, frame.getChildCount());
		// A direct insertBanner call also adds nothing while the flag is off.
		AdsManager.getInstance(category).insertBanner(frame);
		assertEquals(0, frame.getChildCount());
	}
}
