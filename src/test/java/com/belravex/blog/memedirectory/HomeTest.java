/*
 * Robolectric tests of the home screen, MemeDirectoryActivity. Each button starts its screen with
 * the right name and source extras. Without a network, each section button shows an alert while
 * Settings still opens. The welcome dialog shows only once, and AppRater's prompt waits for both
 * its launch threshold and its days threshold. The helpers idle the main looper after a click so
 * the started intent or dialog is ready, and daysPass moves the stored first launch back instead
 * of waiting real days.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belravex.blog.memedirectory.favoritos.FragmentFavoritosLayoutSupport;
import com.belravex.blog.memedirectory.utils.AppRater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static MemeDirectoryActivity home() {
		return Robolectric.buildActivity(MemeDirectoryActivity.class).setup().get();
	}

	/**
	 * Returns the next started intent, or null when the click started nothing.
	 */
	private static Intent click(MemeDirectoryActivity home, int id) {
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(home).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> screen, String name, String source, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(name, started.getStringExtra("name"));
		assertEquals(source, started.getStringExtra("source"));
	}

	@Test
	public void eachButtonStartsItsScreen() {
		MemeDirectoryActivity home = home();
		assertOpens(CategoryActivity.class, "Featured", "http://www.quickmeme.com/latest/",
				click(home, R.id.buttonFeatured));
		assertOpens(CategoryActivity.class, "Popular", "http://www.quickmeme.com/popular/2days/",
				click(home, R.id.buttonPopular));
		assertOpens(CategoryActivity.class, "Random", "http://www.quickmeme.com/random/",
				click(home, R.id.buttonRandom));
		// Memes, Favourites and Settings get no name or source extras.
		assertOpens(FragmentLayoutSupport.class, null, null, click(home, R.id.buttonMemes));
		assertOpens(FragmentFavoritosLayoutSupport.class, null, null, click(home, R.id.buttonFavourites));
		assertOpens(Preferencias.class, null, null, click(home, R.id.buttonSettings));
	}

	@Test
	public void withoutNetworkSectionsShowTheAlertButSettingsOpens() {
		MemeDirectoryActivity home = home();
		// A null active network makes Utils.isNetworkAvailable return false.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		for (int id : new int[] { R.id.buttonFeatured, R.id.buttonPopular, R.id.buttonRandom,
				R.id.buttonMemes, R.id.buttonFavourites }) {
			// Reset for each button so the latest dialog is the one this click made.
			ShadowAlertDialog.reset();
			assertNull(click(home, id));
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(alert.isShowing());
			assertEquals("You are not connected to the Internet!", shadowOf(alert).getMessage().toString());
		}
		// Settings opens even offline.
		assertOpens(Preferencias.class, null, null, click(home, R.id.buttonSettings));
	}

	private static String title(Dialog d) {
		return shadowOf(d).getTitle().toString();
	}

	@Test
	public void startDialogShowsOnTheFirstStartOnly() {
		home();
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(title(welcome), title(welcome).startsWith("Welcome"));
		home();
		// The second start finds start_dialog_shown already set, so only one dialog is shown in
		// all.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/** Moves the rater's first launch back past its days threshold. */
	private static void daysPass(Context c) {
		SharedPreferences p = c.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Subtracts 3 days, that is 259,200,000 ms, so the current time is past first launch plus
		// DAYS_UNTIL_PROMPT.
		p.edit().putLong("date_firstlaunch", p.getLong("date_firstlaunch", 0)
				- AppRater.DAYS_UNTIL_PROMPT * 24L * 3600 * 1000).commit();
	}

	/** Launches n times and returns the rating dialog shown meanwhile, or null. */
	private static AlertDialog launch(Context c, int n) {
		// Compared by identity, so a new latest dialog means one of the launches showed the
		// prompt.
		Dialog before = ShadowDialog.getLatestDialog();
		for (int i = 0; i < n; i++)
			AppRater.app_launched(c);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == before)
			return null;
		assertTrue(title(d), title(d).startsWith("Rate"));
		return (AlertDialog) d;
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ratingPromptWaitsForBothThresholdsAndNeverReturnsAfterNoThanks() {
		MemeDirectoryActivity home = home(); // launch 1
		daysPass(home);
		// Launches 2 to 6: the days have passed but the count is still below 7, so no prompt.
		assertNull(launch(home, AppRater.LAUNCHES_UNTIL_PROMPT - 2));
		// Launch 7 meets both thresholds.
		AlertDialog rate = launch(home, 1);
		assertTrue(rate.isShowing());

		// Later: counting starts over, so enough launches without the days show nothing
		press(rate, DialogInterface.BUTTON_NEUTRAL);
		// Those 7 launches store a new first launch at the current time, so the 3 days have not
		// yet passed.
		assertNull(launch(home, AppRater.LAUNCHES_UNTIL_PROMPT));
		daysPass(home);
		// Once the days are moved back, the 8th launch since Later shows the prompt again.
		rate = launch(home, 1);

		// No thanks sets dontshowagain, so the prompt stays away even with both thresholds met.
		press(rate, DialogInterface.BUTTON_NEGATIVE);
		daysPass(home);
		assertNull(launch(home, AppRater.LAUNCHES_UNTIL_PROMPT));
	}
}
