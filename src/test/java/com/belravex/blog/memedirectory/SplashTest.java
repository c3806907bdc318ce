/*
 * Checks that the launcher activity shows an image as its content and, after two seconds of looper
 * time, starts the home screen and finishes, and that a frame animation shows its first frame on
 * start and its second later, again on a second start. Time is advanced with idleFor on the main
 * looper, so the checks fall on either side of the two-second mark without real sleeping.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belravex.blog.memedirectory.vistas.AnimationsContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashOpensHomeAfterTwoSecondsAndFinishes() {
		ActivityController<Splash1> controller = Robolectric.buildActivity(Splash1.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		Splash1 splash = controller.get();
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof ImageView);

		// 1900 ms is just short of 2 s, so nothing has started; 200 ms more reaches 2100 ms, past
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(MemeDirectoryActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void frameAnimationPlaysThroughOnEachStart() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(a);
		a.setContentView(view);
		// The splash animation has no frames: it ends at once.
		AnimationsContainer.getInstance().createSplashAnim(view).start();
		shadowOf(Looper.getMainLooper()).idle();

		int[] frames = { R.drawable.av_play, R.drawable.av_pause };
		// The inner class needs an outer instance, hence getInstance().new.
		AnimationsContainer.FramesSequenceAnimation anim = AnimationsContainer.getInstance().new FramesSequenceAnimation(view, frames);
		// Two runs check that a restart begins again at frame 0 rather than staying on the last
		// frame.
		for (int run = 0; run < 2; run++) {
			anim.start();
			shadowOf(Looper.getMainLooper()).idle();
			// getCreatedFromResId gives the drawable resource the background was built from, which
			// identifies the frame.
			assertEquals(frames[0], shadowOf(view.getBackground()).getCreatedFromResId());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			assertEquals(frames[1], shadowOf(view.getBackground()).getCreatedFromResId());
		}
	}
}
