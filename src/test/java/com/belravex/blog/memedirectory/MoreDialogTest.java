/*
 * Opens the viewer on a single image and works the dialog behind its page's "more" image: saving
 * writes the served bytes to the saved-images folder under a ten-digit name and toasts the result,
 * either rating button toasts thanks, and share starts a chooser around a send intent carrying the
 * image URL. view fills the two static lists the viewer and its adapter use before building the
 * activity, and press finds page 0's fragment by the tag a ViewPager fragment adapter gives it.
 * saved lists that folder so each test compares before and after instead of assuming the folder
 * starts empty.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.belravex.blog.memedirectory.utils.ResourcesMemes;
import com.belravex.blog.memedirectory.vistas.Vineta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreDialogTest {

	/**
	 * The site serves this image, so the save test can fetch it again and compare the bytes.
	 */
	private static final String IMAGE = "http://i.qkme.me/3vq1ka.png";
	private ActivityController<ViewerActivity> controller;
	private ViewerActivity viewer;

	@Before
	public void setUp() {
		TestSupport.startSite();
	}

	/** The viewer on a list of one image, as a grid hands it over. */
	private void view(String url) {
		List<Vineta> list = new ArrayList<Vineta>();
		list.add(new Vineta("Y U NO answer the phone when I call", url));
		// Both static lists are set before the activity is built, so page 0 exists once setup()
		// returns.
		ViewerFragmentAdapter.content = CategoryFragment.imageList = list;
		controller = Robolectric.buildActivity(ViewerActivity.class,
				new Intent().putExtra("name", "Featured").putExtra("position", 0)).setup();
		viewer = controller.get();
	}

	/** Taps the page's "more" image and presses a button of the dialog it opens. */
	private void press(int button) {
		// Pager fragments are tagged "android:switcher:" plus the pager id, a colon and the
		// position; position 0 is the only page here.
		ViewerFragment page = (ViewerFragment) viewer.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		TestSupport.find(page.getView(), ImageView.class).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		assertTrue(more.isShowing());
		more.findViewById(button).performClick();
		// Each button must close the dialog as well as do its action.
		assertFalse(more.isShowing());
	}

	private static List<String> saved() {
		String[] names = new File(ResourcesMemes.getPathFavImages(RuntimeEnvironment.getApplication())).list();
		// File.list returns null when the folder does not exist yet, which counts as no saved
		// files.
		return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
	}

	@Test
	public void saveWritesTheImageToTheSavedImagesFolderEvenIfTheViewerCloses() throws Exception {
		view(IMAGE);
		List<String> before = saved();
		press(R.id.savePic);
		// The viewer is destroyed before the save ends, so the toast and file checks show the save
		// finishes without the activity.
		controller.pause().stop().destroy();
		TestSupport.waitUntil("the toast", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("Succesfully saved to external memory!", ShadowToast.getTextOfLatestToast());
		List<String> added = saved();
		added.removeAll(before);
		assertEquals(1, added.size());
		// Ten digits then ".png": a name like 1234567890.png passes, while one with nine digits or
		// a letter fails.
		assertTrue(added.get(0).matches("[0-9]{10}\\.png"));
		byte[] served;
		// Fetching the same URL again gives the bytes the written file must equal.
		try (InputStream in = new URL(IMAGE).openStream()) {
			served = in.readAllBytes();
		}
		File file = new File(ResourcesMemes.getPathFavImages(RuntimeEnvironment.getApplication()), added.get(0));
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void saveOfAnImageTheSiteDoesNotServeToastsTheError() {
		view("http://i.qkme.me/gone00.png");
		List<String> before = saved();
		press(R.id.savePic);
		TestSupport.waitUntil("the toast", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("An error ocurred while saving image...", ShadowToast.getTextOfLatestToast());
		// A failed save leaves the folder's listing exactly as it was.
		assertEquals(before, saved());
	}

	@Test
	public void eitherRatingButtonThanks() {
		view(IMAGE);
		press(R.id.ratingGood);
		TestSupport.waitUntil("the first thanks", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("Thanks for voting :)", ShadowToast.getTextOfLatestToast());
		// The second press follows the first toast, and the viewer is destroyed right after, so
		// the count reaching 2 shows the second thanks arrives anyway.
		press(R.id.ratingBad);
		controller.pause().stop().destroy();
		TestSupport.waitUntil("the second thanks", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("Thanks for voting :)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareStartsAChooserWithTheImageUrl() {
		view(IMAGE);
		press(R.id.sharePic);
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(IMAGE));
	}
}
