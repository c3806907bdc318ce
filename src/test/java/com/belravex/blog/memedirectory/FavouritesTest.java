/*
 * Robolectric tests of favourites. Liking a category on its details screen stores it in
 * MemesDatabaseHelper and lists it on the favourites screen, unliking removes it, and an empty
 * favourites screen finishes with a toast. setUp empties the database and resets TitlesFragment's
 * static list and page, so each test starts on page one with no favourites. The second test checks
 * that a reload after pause and resume keeps the grid's list whole. It then opens a favourite's
 * details and passes them to a MemesTest helper for paging.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.GridView;

import com.belravex.blog.memedirectory.database.Meme;
import com.belravex.blog.memedirectory.database.MemesDatabaseHelper;
import com.belravex.blog.memedirectory.favoritos.FragmentFavoritosLayoutSupport;
import com.belravex.blog.memedirectory.vistas.Vineta;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * A shared instance, emptied in setUp.
	 */
	MemesDatabaseHelper db;

	@Before
	public void setUp() {
		TestSupport.startSite();
		db = MemesDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		for (Meme m : db.getAllMemes())
			db.deleteMeme(m);
		// This static state survives between tests, so without the reset a test could start on a
		// later page or with old items.
		TitlesFragment.vs = null;
		TitlesFragment.pagina = 1;
	}

	/**
	 * Waits until the screen lists something or is finishing, which is what happens when there are
	 * no favourites.
	 */
	static FragmentFavoritosLayoutSupport openFavourites() {
		FragmentFavoritosLayoutSupport f = Robolectric.buildActivity(FragmentFavoritosLayoutSupport.class).setup().get();
		GridView list = TestSupport.find(f.getWindow().getDecorView(), GridView.class);
		TestSupport.waitUntil("the favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				|| f.isFinishing());
		return f;
	}

	@Test
	public void likeStoresTheCategoryFavouritesListsItAndUnlikeRemovesIt() {
		// The Memes screen fills the category list that the details screen reads.
		FragmentLayoutSupport memes = Robolectric.buildActivity(FragmentLayoutSupport.class).setup().get();
		PullToRefreshGridView categories = TestSupport.find(memes.getWindow().getDecorView(), PullToRefreshGridView.class);
		// The category list must be loaded first, because the details screen reads item 0 from it.
		TestSupport.waitUntil("the categories", () -> categories.getRefreshableView().getAdapter().getCount() > 0);
		FragmentLayoutSupport.DetailsActivity details = Robolectric.buildActivity(
				FragmentLayoutSupport.DetailsActivity.class, new Intent().putExtra("index", 0)).setup().get();
		PullToRefreshGridView images = TestSupport.find(details.getWindow().getDecorView(), PullToRefreshGridView.class);
		TestSupport.waitUntil("the category's images", () -> images.getRefreshableView().getAdapter() != null);

		details.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0); // Like
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		List<Meme> stored = db.getAllMemes();
		assertEquals(1, stored.size());
		// The stored favourite is the first category: its name and the URL its pages are parsed
		// from.
		assertEquals("Y U No Guy", stored.get(0).getName());
		assertEquals("http://www.quickmeme.com/y-u-no", stored.get(0).getParsingUrl());

		FragmentFavoritosLayoutSupport favourites = openFavourites();
		GridView list = TestSupport.find(favourites.getWindow().getDecorView(), GridView.class);
		// One favourite is stored and one cell is listed.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Y U No Guy", ((Vineta) list.getAdapter().getItem(0)).getNombre());

		details.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0); // Unlike
		assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getAllMemes().size());

		// With its only favourite removed, the screen finishes instead of showing an empty grid,
		// and a toast says why.
		assertTrue(openFavourites().isFinishing());
		assertEquals("You have nothing in favourites yet!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesReloadOnTheUiThreadAndAFavouritesImagesComePageByPage() throws Exception {
		// Stored directly in the database, without going through the like action.
		db.addMeme(new Meme("Y U No Guy", "http://i.qkme.me/cat-y-u-no.png", "http://www.quickmeme.com/y-u-no"));
		ActivityController<FragmentFavoritosLayoutSupport> c = Robolectric.buildActivity(FragmentFavoritosLayoutSupport.class).setup();
		GridView list = TestSupport.find(c.get().getWindow().getDecorView(), GridView.class);
		// Waits for both the adapter count and the drawn cell, because the tap below needs the
		// child view.
		TestSupport.waitUntil("the favourite", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		// Back on the screen: the favourites load again, and the list the grid shows stays whole
		// until the new one is in.
		c.pause().resume();
		// Still one item while the reload is running.
		assertEquals(1, list.getAdapter().getCount());
		TestSupport.letBackgroundEnd();
		shadowOf(Looper.getMainLooper()).idle();
		// Still one item after the background work ends and the main looper applies the update.
		assertEquals(1, list.getAdapter().getCount());

		// Tapping the cell starts the details screen, and its intent is reused to build that
		// activity.
		TestSupport.tap(list.getChildAt(0));
		Intent details = shadowOf(c.get()).getNextStartedActivity();
		// The favourite's details are checked with the same paging helper used for the Memes
		// screen.
		MemesTest.pullAppendsPageTwoAndARebuiltViewStartsAgain(Robolectric.buildActivity(
				FragmentFavoritosLayoutSupport.DetailsFavoritosActivity.class, details).setup().get());
	}
}
