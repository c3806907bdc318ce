package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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
public class MemesTest {

	@Before
	public void setUp() {
		TestSupport.startSite();
		// The list is static and each opening appends the next page: start from none.
		TitlesFragment.vs = null;
		TitlesFragment.pagina = 1;
	}

	@Test
	public void memesListsTheCategoriesAndPickingOneShowsItsImages() {
		FragmentLayoutSupport memes = Robolectric.buildActivity(FragmentLayoutSupport.class).setup().get();
		PullToRefreshGridView list = TestSupport.find(memes.getWindow().getDecorView(), PullToRefreshGridView.class);
		TestSupport.waitUntil("the categories", () -> list.getVisibility() == View.VISIBLE);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getRefreshableView().getAdapter().getCount(); i++) {
			Vineta v = (Vineta) list.getRefreshableView().getAdapter().getItem(i);
			shown.add(v.getNombre() + " " + v.getUrlVinetaDetalles() + " " + v.getImgUrl());
		}
		assertEquals("[Y U No Guy http://www.quickmeme.com/y-u-no http://i.qkme.me/cat-y-u-no.png, "
				+ "Success Kid http://www.quickmeme.com/success-kid http://i.qkme.me/cat-success-kid.png, "
				+ "Philosoraptor http://www.quickmeme.com/philosoraptor http://i.qkme.me/cat-philosoraptor.png, "
				+ "Scumbag Steve http://www.quickmeme.com/scumbag-steve http://i.qkme.me/cat-scumbag-steve.png]",
				shown.toString());

		TestSupport.tap(list.getRefreshableView().getChildAt(1));
		Intent details = shadowOf(memes).getNextStartedActivity();
		assertEquals(FragmentLayoutSupport.DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("index", -1));

		FragmentLayoutSupport.DetailsActivity d = Robolectric
				.buildActivity(FragmentLayoutSupport.DetailsActivity.class, details).setup().get();
		PullToRefreshGridView grid = TestSupport.find(d.getWindow().getDecorView(), PullToRefreshGridView.class);
		TestSupport.waitUntil("Success Kid's images", () -> grid.getRefreshableView().getAdapter() != null);
		// success-kid/popular/1: its posts by votes
		assertEquals(CategoryTest.images("3uzefn", "3v99ai", "3vp2mb"), CategoryTest.shown(grid));
	}
}
