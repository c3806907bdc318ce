/*
 * Checks the update checker against the local store page: the home screen posts notification 1,
 * opening the store listing, when the store's version differs from the installed one, and no
 * notification appears when the versions match or when the package is one the store doesn't know.
 * The checker runs on its own threads, found by class name, so setUp waits for earlier checks to
 * end and each test waits again, which keeps a late notification from one test out of the next.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.belravex.blog.memedirectory.utils.AppUpdateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

	/** An activity of this app whose application context reports a package the store doesn't know. */
	public static class OtherPackageActivity extends Activity {
		@Override
		public Context getApplicationContext() {
			// Only the application context reports the other package name; the activity itself
			// keeps the app's own.
			return new ContextWrapper(super.getApplicationContext()) {
				@Override
				public String getPackageName() {
					return "com.example.unknown";
				}
			};
		}
	}

	private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Checker threads still alive: each ends once its check is done. */
	private static int checking() {
		// Counts live threads whose class is nested in AppUpdateChecker, whose names are its name
		// followed by "$".
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(AppUpdateChecker.class.getName() + "$"))
				n++;
		return n;
	}

	@Before
	public void setUp() {
		TestSupport.startSite();
		TestSupport.waitUntil("earlier checks", () -> checking() == 0);
		// Cleared after the wait, so a notification left from an earlier test can't satisfy or
		// break these checks.
		notifications.cancelAll();
	}

	@Test
	public void homeNotifiesWhenTheStoreVersionDiffers() {
		Robolectric.buildActivity(MemeDirectoryActivity.class).setup();
		// Id 1 is the update notification's id.
		TestSupport.waitUntil("the update notification", () -> shadowOf(notifications).getNotification(1) != null);
		Notification n = shadowOf(notifications).getNotification(1);
		assertEquals("Update avalible", shadowOf(n).getContentTitle());
		Intent market = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The store link carries this app's own package name.
		assertEquals("market://details?id=com.belravex.blog.memedirectory", market.getDataString());
		TestSupport.waitUntil("the check's end", () -> checking() == 0);
	}

	private void checkFinishesWithoutNotification(Activity activity) {
		AppUpdateChecker.checkUpdateAndNotifyToStatusBar(activity);
		TestSupport.waitUntil("the check", () -> checking() == 0);
		// The checking thread has ended, so a null here means no notification will come later.
		assertNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void noNotificationWhenTheStoreHasTheInstalledVersion() {
		Context app = RuntimeEnvironment.getApplication();
		// Setting the installed versionName to "2.0" makes it equal the store's version, so no
		// update is reported.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
		checkFinishesWithoutNotification(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void noNotificationForAPackageTheStoreDoesNotKnow() {
		checkFinishesWithoutNotification(Robolectric.buildActivity(OtherPackageActivity.class).setup().get());
	}
}
