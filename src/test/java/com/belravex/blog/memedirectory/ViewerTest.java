package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	@Before
	public void setUp() {
		TestSupport.startSite();
	}

	/** Featured's grid, first page loaded; a tap on cell opens the viewer there. */
	private ViewerActivity openFromGrid(int cell) {
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, new Intent()
				.putExtra("name", "Featured").putExtra("source", "http://www.quickmeme.com/latest/")).setup().get();
		GridView grid = TestSupport.find(category.getWindow().getDecorView(), PullToRefreshGridView.class).getRefreshableView();
		TestSupport.waitUntil("the grid", () -> grid.getCount() == 4 && grid.getChildCount() > cell);
		TestSupport.tap(grid.getChildAt(cell));
		Intent opened = shadowOf(category).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(cell, opened.getIntExtra("position", -1));
		ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, opened).setup().get();
		assertEquals(cell, viewer.mPager.getCurrentItem());
		return viewer;
	}

	private static void click(ViewerActivity viewer, int id) {
		viewer.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gridTapOpensViewerThereAndMenuMovesPagerAndLastLoadsNextPage() {
		ViewerActivity viewer = openFromGrid(1);
		click(viewer, 3); // Next
		assertEquals(2, viewer.mPager.getCurrentItem());
		click(viewer, 1); // Previous
		assertEquals(1, viewer.mPager.getCurrentItem());
		click(viewer, 0); // First
		assertEquals(0, viewer.mPager.getCurrentItem());
		click(viewer, 4); // Last: page 2 of the list follows
		assertEquals(3, viewer.mPager.getCurrentItem());
		TestSupport.waitUntil("page 2", () -> viewer.currentAsyncTask == null);
		assertEquals(8, CategoryFragment.imageList.size());
		assertEquals("http://i.qkme.me/3vh5we.png", CategoryFragment.imageList.get(4).getImgUrl());
		assertEquals(8, viewer.mPager.getAdapter().getCount());
		click(viewer, 4);
		assertEquals(7, viewer.mPager.getCurrentItem());
	}

	@Test
	public void playAdvancesEveryTimeautoplayUntilPause() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("timeautoplay", "2000").commit();
		ViewerActivity viewer = openFromGrid(0);
		click(viewer, 2); // Play: one step at once, then one every 2 s
		assertEquals(1, viewer.mPager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(1, viewer.mPager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2, viewer.mPager.getCurrentItem());
		click(viewer, 2); // Pause
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(2, viewer.mPager.getCurrentItem());
	}
}
