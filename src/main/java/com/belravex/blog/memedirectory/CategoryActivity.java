/*
 * Shows one meme category. onCreate titles the screen from the "name" extra and places a
 * CategoryFragment, built from the "name" and "source" extras, in the fragment container. onStart
 * flushes ads and asks AdsManager for a banner in frame1 after 2000 ms, and onPause soft-flushes
 * them. Only a "Popular" name (any case) adds a range label and a Sort submenu, whose items
 * retarget the fragment.
 */
package com.belravex.blog.memedirectory;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.belravex.blog.memedirectory.vistas.Vineta;
import com.belravex.blog.memedirectory.utils.AdsManager;

import java.util.List;

public class CategoryActivity extends SherlockFragmentActivity {

	public static List<Vineta> memeList;
	private static int pagina = 1;
	private String name;
	private MenuItem order;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the views built afterwards use it.
		setTheme(R.style.Theme_Sherlock);	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);

		// onCreateOptionsMenu later calls a method on name, so the launching intent must carry a
		// "name" extra.
		name = getIntent().getStringExtra("name");
		setTitle(name);

		// Fragment with the category content
		createFragments();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AdsManager.flush();
		View fl = findViewById(R.id.frame1);
		AdsManager.getInstance(this).insertBannerDelayed((FrameLayout)fl, 2000);
		
	}

	@Override 
	protected void onPause() { 
		super.onPause(); 
		
		AdsManager.softFlush();
	} 

	CategoryFragment cf = null;
	
	private void createFragments() {
		if(cf == null)
			cf = CategoryFragment.newInstance(getIntent().getStringExtra("name"), getIntent().getStringExtra("source"));

		// Execute a transaction, replacing any existing
		// fragment with this one inside the frame.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.wifi_list_fragment_container, cf);
		ft.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(name.equalsIgnoreCase("Popular")) {
			// This item is disabled and has no listener; it only shows the chosen range, and
			// PopularMenuListener rewrites its title.
			order = menu.add("2 days");
			order.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			order.setOnMenuItemClickListener(null);
			order.setEnabled(false);
			
			SubMenu submenu = menu.addSubMenu("Sort");
			// The ids 0 to 3 set here are the cases the listener switches on.
			MenuItem _2days = submenu.add(0, 0, 0, "Last 2 days");
			MenuItem _7days = submenu.add(0, 1, 1, "Last 7 days");
			MenuItem _30days = submenu.add(0, 2, 2, "Last 30 days");
			MenuItem _allTime = submenu.add(0,3,3, "All time");

			MenuItem subMenuItem = submenu.getItem();
			subMenuItem.setIcon(R.drawable.order);
			subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			PopularMenuListener ml = new PopularMenuListener();
			_2days.setOnMenuItemClickListener(ml);
			_7days.setOnMenuItemClickListener(ml);
			_30days.setOnMenuItemClickListener(ml);
			_allTime.setOnMenuItemClickListener(ml);
		}

		return true;
	}

	private class PopularMenuListener implements MenuItem.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Before the fragment exists, a click is consumed with no effect. For example, "Last 7
			// days" has id 1, so the label becomes "7 days" and the fragment loads the weekly
			// list, unless updateSource finds that source already current.
			if(cf != null)
				switch(item.getItemId()) {
				case 0: 
					order.setTitle("2 days");
					cf.updateSource("http://www.quickmeme.com/popular/2days/");
					break;
				case 1:
					order.setTitle("7 days");
					cf.updateSource("http://www.quickmeme.com/popular/week/");
					break;
				case 2:
					order.setTitle("30 days");
					cf.updateSource("http://www.quickmeme.com/popular/month/");
					break;
				case 3:
					order.setTitle("All time");
					cf.updateSource("http://www.quickmeme.com/popular/alltime/");
					break;
				}
			return true;
		}

	}

}
