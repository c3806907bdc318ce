/*
 * Builds whatever activity the package manager gives as the launch activity, lets two seconds of
 * looper time pass, then builds the activity it started and prints its class, whether the splash
 * is finishing, its title, and each button and banner in its view tree. Both activities are built
 * from intents rather than fixed classes, so the output follows the manifest and the splash's own
 * choice of next screen.
 */
package com.belravex.blog.memedirectory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belravex.blog.memedirectory.vistas.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Not a test: the README's start. Launches the app as the launcher does, under Robolectric as the
 * host and with the stand-in site running, and prints the screen that opens after the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startSite();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Class.forName loads the class named in the intent, and asSubclass checks it is an
		// Activity before it is built.
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Launched: " + splash.getClass().getName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Robolectric records the started intent without launching it, so the next screen is built
		// by hand from it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen: " + home.getClass().getName() + " (splash finished: " + splash.isFinishing() + ")");
		System.out.println("Title: " + home.getTitle());
		print(home.findViewById(android.R.id.content));
	}

	/**
	 * Walks the tree depth first; an ImageButton or Banner is printed and not descended into, and
	 * views that are neither and have no children print nothing.
	 */
	private static void print(View v) {
		if (v instanceof ImageButton)
			System.out.println("  button: " + v.getContentDescription());
		else if (v instanceof Banner)
			System.out.println("  banner: meme creator (opens the editor)");
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
