/*
 * Supplies one ViewerFragment per entry of the static content list, taking the page count from
 * that list's size.
 */
package com.belravex.blog.memedirectory;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belravex.blog.memedirectory.vistas.Vineta;

import java.util.List;

public class ViewerFragmentAdapter extends FragmentPagerAdapter {

	private int mCount;
	public static List<Vineta> content;
	
	public ViewerFragmentAdapter(FragmentManager fm) {
		super(fm);
		
	}


	@Override
	public Fragment getItem(int position) {
		// Inside the bounds, position % size equals position, e.g. 3 of 5 stays 3. A null list or
		// an index past the end gives null.
		return content != null && position < content.size() ? ViewerFragment.newInstance(position % content.size()) : null;
	}

	@Override
	public int getCount() {
	
		return	content != null ? content.size() : 0;
	
	}
	
	@Override
	public CharSequence getPageTitle(int position) {

		// Uses the entry's string form as the title, and needs content to be non-null.
		return String.valueOf(content.get(position));
	}

	public void setCount(int count) {
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

}
