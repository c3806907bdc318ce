/*
 * Drives the category list activity and its details activity against the local site, checking the
 * categories shown, that a tap starts the details activity with the tapped index, that images
 * arrive a page at a time through pull-up, and that with no network an alert appears whose
 * dismissal finishes the activity. openMemes and images wait on the grid's state rather than on a
 * fixed time, because fetches run on background threads and only reach the grid when the main
 * looper is idled. pullAppendsPageTwoAndARebuiltViewStartsAgain is static and takes any
 * FragmentActivity that holds the images grid.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.view.View;

import com.belravex.blog.memedirectory.vistas.Vineta;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemesTest {

	@Before
	public void setUp() {
		// The activities fetch from this site, so starting it here covers each test.
		TestSupport.startSite();
		// The list is static and each opening appends the next page: start from none.
		TitlesFragment.vs = null;
		// Reset together with vs, so the next opening counts its pages from 1 again.
		TitlesFragment.pagina = 1;
	}

	static FragmentLayoutSupport openMemes() {
		// setup() runs create, start and resume, so the categories fetch begins here; the wait
		// below relies on the grid turning visible only once they are in.
		FragmentLayoutSupport memes = Robolectric.buildActivity(FragmentLayoutSupport.class).setup().get();
		PullToRefreshGridView list = TestSupport.find(memes.getWindow().getDecorView(), PullToRefreshGridView.class);
		TestSupport.waitUntil("the categories", () -> list.getVisibility() == View.VISIBLE);
		return memes;
	}

	/** The images grid of a's details fragment, once its first page is in. */
	static PullToRefreshGridView images(Activity a) {
		PullToRefreshGridView grid = TestSupport.find(a.getWindow().getDecorView(), PullToRefreshGridView.class);
		// An adapter alone is not enough, because the widget stays refreshing while the first page
		// is still on its way; both must hold before the grid is read.
		TestSupport.waitUntil("the images", () -> grid.getRefreshableView().getAdapter() != null && !grid.isRefreshing());
		return grid;
	}

	@Test
	public void memesListsTheCategoriesAndPickingOneShowsItsImages() {
		FragmentLayoutSupport memes = openMemes();
		PullToRefreshGridView list = TestSupport.find(memes.getWindow().getDecorView(), PullToRefreshGridView.class);
		List<String> shown = new ArrayList<String>();
		// Each row becomes name, details URL and image URL joined by spaces, so one string
		// comparison checks the order and all three fields of every category.
		for (int i = 0; i < list.getRefreshableView().getAdapter().getCount(); i++) {
			Vineta v = (Vineta) list.getRefreshableView().getAdapter().getItem(i);
			shown.add(v.getNombre() + " " + v.getUrlVinetaDetalles() + " " + v.getImgUrl());
		}
		assertEquals("[Y U No Guy http://www.quickmeme.com/y-u-no http://i.qkme.me/cat-y-u-no.png, "
				+ "Success Kid http://www.quickmeme.com/success-kid http://i.qkme.me/cat-success-kid.png, "
				+ "Philosoraptor http://www.quickmeme.com/philosoraptor http://i.qkme.me/cat-philosoraptor.png, "
				+ "Scumbag Steve http://www.quickmeme.com/scumbag-steve http://i.qkme.me/cat-scumbag-steve.png]",
				shown.toString());

		// Index 1 is the second category, so the intent's "index" extra must be 1; the -1 default
		// would only show if the extra were missing.
		TestSupport.tap(list.getRefreshableView().getChildAt(1));
		Intent details = shadowOf(memes).getNextStartedActivity();
		assertEquals(FragmentLayoutSupport.DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("index", -1));

		// Robolectric records started activities without launching them, so the recorded intent is
		// used to build DetailsActivity by hand.
		FragmentLayoutSupport.DetailsActivity d = Robolectric
				.buildActivity(FragmentLayoutSupport.DetailsActivity.class, details).setup().get();
		// success-kid/popular/1: its posts by votes
		assertEquals(CategoryTest.images("3uzefn", "3v99ai", "3vp2mb"), CategoryTest.shown(images(d)));
	}

	/** Y U No Guy's pages: 1 is 3v1dem 3vk4td 3uvghp 3v7abj, 2 is 3vq1ka 3vd7yg. */
	static void pullAppendsPageTwoAndARebuiltViewStartsAgain(FragmentActivity d) throws Exception {
		// images waits for the first page, so the grid holds exactly page 1's four images here.
		PullToRefreshGridView grid = images(d);
		List<String> page1 = CategoryTest.images("3v1dem", "3vk4td", "3uvghp", "3v7abj");
		assertEquals(page1, CategoryTest.shown(grid));
		TestSupport.pullUp(grid);
		// The grid's list only changes on the UI thread, with its adapter told.
		TestSupport.letBackgroundEnd();
		assertEquals(page1, CategoryTest.shown(grid));
		// A second pull replaces the fetch not yet delivered and takes over its page.
		TestSupport.pullUp(grid);
		// Waiting idles the main looper, which delivers the fetch; it must be page 2 appended
		// once, not once for each pull.
		TestSupport.waitUntil("page 2", () -> !grid.isRefreshing());
		// Six images are expected: page 1's four plus page 2's two, which shows the first,
		// replaced pull added nothing.
		List<String> twoPages = new ArrayList<String>(page1);
		twoPages.addAll(CategoryTest.images("3vq1ka", "3vd7yg"));
		assertEquals(twoPages, CategoryTest.shown(grid));

		// Detaching and reattaching the fragment drops its view and creates a new one, so the old
		// grid reference no longer applies.
		TestSupport.rebuildView(d);
		PullToRefreshGridView again = images(d);
		// The rebuilt grid shows only page 1, so a pull on it must fetch page 2 again rather than
		// page 3.
		assertEquals(page1, CategoryTest.shown(again));
		TestSupport.pullUp(again);
		TestSupport.waitUntil("page 2 again", () -> !again.isRefreshing());
		assertEquals(twoPages, CategoryTest.shown(again));
	}

	@Test
	public void aCategorysImagesComePageByPage() throws Exception {
		FragmentLayoutSupport memes = openMemes();
		// Child 0 is the first category, whose pages the shared routine expects.
		TestSupport.tap(TestSupport.find(memes.getWindow().getDecorView(), GridView.class).getChildAt(0));
		pullAppendsPageTwoAndARebuiltViewStartsAgain(Robolectric.buildActivity(
				FragmentLayoutSupport.DetailsActivity.class, shadowOf(memes).getNextStartedActivity()).setup().get());
	}

	@Test
	public void withoutNetworkMemesClosesOnceTheAlertIsDismissed() {
		// With no active network the activity shows the alert below instead of loading the
		// categories.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		FragmentLayoutSupport memes = Robolectric.buildActivity(FragmentLayoutSupport.class).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You are not connected to the Internet!", shadowOf(alert).getMessage());
		// The activity stays open while the alert is up; only its dismissal finishes it.
		assertFalse(memes.isFinishing());
		alert.dismiss();
		// Dialog dismiss callbacks are delivered through the main looper, so it must be idled
		// before the finishing can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(memes.isFinishing());
	}
}
