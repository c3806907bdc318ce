/*
 * Drives the viewer under Robolectric by opening a category grid, tapping a cell and building the
 * viewer from the intent that tap recorded. The two tests then press options-menu items by id and
 * check where the pager lands. Moving onto the last item brings in the next page of four posts, so
 * the list goes from 4 to 8 to 12 in the static CategoryFragment.imageList that both activities
 * share. The autoplay test moves the main looper's fake clock forward to see steps fire once per
 * configured interval and stop on pause or destroy.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	@Before
	public void setUp() {
		TestSupport.startSite();
	}

	/** Featured's grid, first page loaded; a tap on cell opens the viewer there. */
	private ActivityController<ViewerActivity> openFromGrid(int cell) {
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, new Intent()
				.putExtra("name", "Featured").putExtra("source", "http://www.quickmeme.com/latest/")).setup().get();
		GridView grid = TestSupport.find(category.getWindow().getDecorView(), PullToRefreshGridView.class).getRefreshableView();
		// One page holds four posts, so a count of 4 means page 1 is in; the child count check
		// also waits until the cell to be tapped has a view laid out.
		TestSupport.waitUntil("the grid", () -> grid.getCount() == 4 && grid.getChildCount() > cell);
		TestSupport.tap(grid.getChildAt(cell));
		// Robolectric records the intent instead of starting the next activity, so the intent is
		// checked here and then used to build the viewer by hand.
		Intent opened = shadowOf(category).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(cell, opened.getIntExtra("position", -1));
		ActivityController<ViewerActivity> viewer = Robolectric.buildActivity(ViewerActivity.class, opened).setup();
		assertEquals(cell, viewer.get().mPager.getCurrentItem());
		return viewer;
	}

	private static void click(ViewerActivity viewer, int id) {
		viewer.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		// Runs what the menu action posted to the main looper, so the pager has moved before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gridTapOpensViewerThereAndMenuMovesPagerAndLastLoadsNextPage() {
		ActivityController<ViewerActivity> controller = openFromGrid(1);
		ViewerActivity viewer = controller.get();
		click(viewer, 3); // Next
		assertEquals(2, viewer.mPager.getCurrentItem());
		click(viewer, 1); // Previous
		assertEquals(1, viewer.mPager.getCurrentItem());
		click(viewer, 0); // First
		assertEquals(0, viewer.mPager.getCurrentItem());
		click(viewer, 4); // Last: page 2 of the list follows
		assertEquals(3, viewer.mPager.getCurrentItem());
		// Item 3 is the last of page 1's four, so moving there starts the fetch of page 2; the
		// list is checked only once it ends, at 4 + 4 = 8.
		TestSupport.waitUntil("page 2", () -> viewer.currentAsyncTask == null);
		assertEquals(8, CategoryFragment.imageList.size());
		assertEquals("http://i.qkme.me/3vh5we.png", CategoryFragment.imageList.get(4).getImgUrl());
		assertEquals(8, viewer.mPager.getAdapter().getCount());
		// Last again, and the viewer left before page 3 is in: the fetch still ends and keeps it.
		viewer.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 4, 0);
		// No idle follows this action, unlike click, so the fetch of page 3 started by reaching
		// item 7 is still running when the activity pauses.
		assertEquals(7, viewer.mPager.getCurrentItem());
		TestSupport.waitUntil("the fetch's start", () -> CategoryFragment.pagina == 4, false);
		controller.pause();
		// A null currentAsyncTask marks the end of the fetch, after which the list holds 8 + 4 =
		// 12.
		TestSupport.waitUntil("page 3", () -> viewer.currentAsyncTask == null);
		assertEquals(12, CategoryFragment.imageList.size());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, viewer.getRequestedOrientation());
	}

	private static void waitAndSee(ViewerActivity viewer, long millis, int page) {
		// Moves the main looper's fake clock forward, running every post due in that span, so
		// autoplay steps scheduled inside it fire before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		assertEquals(page, viewer.mPager.getCurrentItem());
	}

	@Test
	public void playAdvancesEveryTimeautoplayUntilPauseOrTheViewersEnd() {
		// A value of 2000 gives the 2 s steps the checks below expect; commit writes it before the
		// viewer is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("timeautoplay", "2000").commit();
		ActivityController<ViewerActivity> controller = openFromGrid(0);
		ViewerActivity viewer = controller.get();
		click(viewer, 2); // Play: one step at once, then one every 2 s
		assertEquals(1, viewer.mPager.getCurrentItem());
		// At 1.5 s after Play no step has come yet; by 2.5 s the step due at 2 s has.
		waitAndSee(viewer, 1500, 1);
		waitAndSee(viewer, 1000, 2);
		click(viewer, 2); // Pause, and Play within the same 2 s: still one step every 2 s
		click(viewer, 2);
		assertEquals(3, viewer.mPager.getCurrentItem());
		// The second Play stepped at once from 2 to 3, the last item of page 1, so the fetch of
		// page 2 is awaited first.
		TestSupport.waitUntil("page 2", () -> viewer.currentAsyncTask == null);
		// The next step is due 2 s after that Play, so there is none at 1.6 s and one by 2.1 s.
		waitAndSee(viewer, 1600, 3);
		waitAndSee(viewer, 500, 4);
		click(viewer, 2); // Pause
		// Six seconds, three intervals, pass with no step while paused.
		waitAndSee(viewer, 6000, 4);
		click(viewer, 2); // Play, then the viewer closes
		assertEquals(5, viewer.mPager.getCurrentItem());
		controller.pause().stop().destroy();
		// After destroy, six more seconds bring no step past 5.
		waitAndSee(viewer, 6000, 5);
	}
}
