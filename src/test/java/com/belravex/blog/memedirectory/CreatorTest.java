/*
 * Robolectric tests of the meme creator screens. The home banner starts
 * MemeEditorSelectBackground, whose list shows the three asset templates, and tapping one replaces
 * the banner's drawable with that template image. MemeDirectoryCreator opens with one content view
 * and a one-item options menu holding the settings entry.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.belravex.blog.memedirectory.memecreator.MemeEditorSelectBackground;
import com.belravex.blog.memedirectory.vistas.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreatorTest {

	@Test
	public void homeBannerOpensTheTemplatesAndThePickedOneBecomesTheBackground() {
		MemeDirectoryActivity home = Robolectric.buildActivity(MemeDirectoryActivity.class).setup().get();
		home.findViewById(R.id.banner).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(MemeEditorSelectBackground.class.getName(), started.getComponent().getClassName());

		MemeEditorSelectBackground editor = Robolectric.buildActivity(MemeEditorSelectBackground.class,
				started).setup().get();
		// Runs pending main-thread work so the list and banner are ready before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The content frame's only child is the layout built in onCreate, with the banner first
		// and the list second.
		ViewGroup layout = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
		Banner banner = (Banner) layout.getChildAt(0);
		ListView list = (ListView) layout.getChildAt(1);
		String[] shown = new String[list.getCount()];
		for (int i = 0; i < shown.length; i++)
			shown[i] = (String) list.getItemAtPosition(i);
		// The rows are the names from the assets listing, in this order.
		assertEquals(Arrays.asList("template_1.png", "template_2.png", "template_3.png"), Arrays.asList(shown));

		// The creator drawable until a template is picked: then a 512x512 image read from the
		// assets, not a resource (the fallback on a failed read would be gato_512)
		Drawable before = banner.getBackground();
		assertEquals(R.drawable.creator, shadowOf(before).getCreatedFromResId());
		TestSupport.tap(list); // a finger on the first row
		Drawable after = banner.getBackground();
		assertNotSame(before, after);
		// -1 means the drawable was not made from a resource id, so it was decoded from the asset,
		// and its 512x512 size tells it apart from the creator drawable.
		assertEquals(-1, shadowOf(after).getCreatedFromResId());
		assertEquals(512, after.getIntrinsicWidth());
		assertEquals(512, after.getIntrinsicHeight());
	}

	@Test
	public void memeDirectoryCreatorOpensWithItsMenu() {
		MemeDirectoryCreator creator = Robolectric.buildActivity(MemeDirectoryCreator.class).setup().get();
		assertEquals(1, ((ViewGroup) creator.findViewById(android.R.id.content)).getChildCount());
		// The options panel's menu as the window asks the activity for it
		RoboMenu menu = new RoboMenu(creator);
		// A true result means the menu is to be shown.
		assertTrue(creator.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals(1, menu.size());
		assertNotNull(menu.findItem(R.id.menu_settings));
	}
}
