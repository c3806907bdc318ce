/*
 * Robolectric tests of CategoryActivity's image grid. They cover a source's first page, the next
 * page appended on a pull, a restart from page one when the screen is reopened, a switch of the
 * Popular range from the Sort menu while a fetch is still running, and a cell image that is loaded
 * once and then served from cache. The static helpers open a category and read back, in order, the
 * image URLs its adapter holds; expected lists name images by id, and images expands those ids
 * into full URLs.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.belravex.blog.memedirectory.utils.ImageLoader;
import com.belravex.blog.memedirectory.vistas.Vineta;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@Before
	public void site() {
		TestSupport.startSite();
	}

	/** Opens a category as the home screen does and waits for its first page. */
	static PullToRefreshGridView open(String name, String source) {
		// Built with the same name and source extras that the home buttons send.
		CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class,
				new Intent().putExtra("name", name).putExtra("source", source)).setup().get();
		PullToRefreshGridView gv = TestSupport.find(a.getWindow().getDecorView(), PullToRefreshGridView.class);
		// The grid counts as ready when it is visible and its inner GridView has an adapter.
		TestSupport.waitUntil(name + "'s first page", () -> gv.getVisibility() == View.VISIBLE
				&& gv.getRefreshableView().getAdapter() != null);
		return gv;
	}

	/**
	 * Reads each Vineta's image URL in adapter order, so the assertions check both content and
	 * order.
	 */
	static List<String> shown(PullToRefreshGridView gv) {
		ListAdapter ad = gv.getRefreshableView().getAdapter();
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			urls.add(((Vineta) ad.getItem(i)).getImgUrl());
		return urls;
	}

	static List<String> images(String... ids) {
		List<String> urls = new ArrayList<String>();
		for (String id : ids)
			urls.add("http://i.qkme.me/" + id + ".png");
		return urls;
	}

	@Test
	public void featuredShowsPageOnePullAppendsPageTwoAndReopeningStartsAgain() throws Exception {
		PullToRefreshGridView gv = open("Featured", "http://www.quickmeme.com/latest/");
		List<String> page1 = images("3vq1ka", "3vp2mb", "3vn3rc", "3vk4td");
		assertEquals(page1, shown(gv));
		assertEquals("Y U NO answer the phone when I call",
				((MemesContentAdapter) gv.getRefreshableView().getAdapter()).getItem(0).getNombre());

		TestSupport.pullUp(gv);
		// The grid's list only changes on the UI thread, with its adapter told.
		TestSupport.letBackgroundEnd();
		// Checked before the UI thread runs, so a list changed from the background thread would
		// fail here.
		assertEquals(page1, shown(gv));
		// The pull is done once refreshing stops, and page two's four images then follow page
		// one's four.
		TestSupport.waitUntil("page 2", () -> !gv.isRefreshing());
		List<String> twoPages = new ArrayList<String>(page1);
		twoPages.addAll(images("3vh5we", "3vf6xf", "3vd7yg", "3vb8zh"));
		assertEquals(twoPages, shown(gv));

		// A fresh screen for the same source shows only page one, not the appended list.
		assertEquals(page1, shown(open("Featured", "http://www.quickmeme.com/latest/")));

		// An adapter made before any data takes its first list.
		MemesContentAdapter empty = new MemesContentAdapter((Activity) gv.getContext(), null, 100);
		// imageList is static and now holds the reopened screen's page one, hence 4 items.
		empty.setData(CategoryFragment.imageList);
		assertEquals(4, empty.getCount());
	}

	@Test
	public void popularSortLastSevenDaysLoadsTheWeekList() throws Exception {
		PullToRefreshGridView gv = open("Popular", "http://www.quickmeme.com/popular/2days/");
		assertEquals(images("3vf6xf", "3vp2mb", "3vk4td", "3vn3rc"), shown(gv));

		// The 2-day page 2 that a pull is fetching is still to come when the range changes.
		TestSupport.pullUp(gv);
		// Waits for the static page counter pagina to reach 3 while the pull is still running.
		TestSupport.waitUntil("the pull's fetch", () -> CategoryFragment.pagina == 3, false);
		CategoryActivity a = (CategoryActivity) gv.getContext();
		a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0); // Sort > Last 7 days
		// Choosing a range hides the grid at once until the new list has loaded.
		assertEquals(View.GONE, gv.getVisibility());
		TestSupport.waitUntil("the week list", () -> gv.getVisibility() == View.VISIBLE && !gv.isRefreshing());
		// The week list replaces the two-day list entirely, so a late page two from the old range
		// must not be appended.
		assertEquals(images("3v5bck", "3vf6xf", "3v99ai", "3vp2mb"), shown(gv));
	}

	@Test
	public void cellShowsTheSiteImageAndASecondRequestComesFromTheCache() {
		GridView grid = open("Featured", "http://www.quickmeme.com/latest/").getRefreshableView();
		// The grid's first child is the ImageView for item 0.
		ImageView cell = (ImageView) grid.getChildAt(0);
		TestSupport.waitUntil("the first cell's image", () -> cell.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cell.getDrawable()).getBitmap() != null);
		Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
		// The stand-in's 16x16 PNG for 3vq1ka, coloured from its id
		int colour = 0xff000000 | ("3vq1ka".hashCode() * 0x9E3779B1) >>> 8;
		assertEquals(16, shown.getWidth());
		// The centre pixel identifies the image, so a wrong or blank bitmap fails here.
		assertEquals(colour, shown.getPixel(8, 8));

		// With the site out of reach, asking again still gets the image: no second download.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			// This new view for item 0 is checked without any wait, so its image must already be
			// in memory.
			ImageView again = (ImageView) grid.getAdapter().getView(0, null, grid);
			assertEquals(colour, ((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(8, 8));
			// A new ImageLoader starts with an empty memory cache, so this bitmap can only come
			// from the cache folder's file named after the URL's hashCode. A width of 0 turns
			// scaling off.
			Bitmap fromFile = new ImageLoader(grid.getContext(), 0).getBitmapNow("http://i.qkme.me/3vq1ka.png");
			assertEquals(colour, fromFile.getPixel(8, 8));
		} finally {
			// Restored in finally so later tests can reach the site again.
			System.setProperty("http.proxyPort", port);
		}
	}
}
