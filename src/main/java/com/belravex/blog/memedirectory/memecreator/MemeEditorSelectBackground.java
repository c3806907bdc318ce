/*
 * Builds the background picker in code: a vertical layout with a Banner on top and a ListView
 * below that lists the file names under the assets' templates folder. Tapping a row hands that
 * name to the banner's setDrawableResource, so the banner shows the picked template. The banner is
 * kept in a field so the click listener can still reach it after onCreate returns.
 */
package com.belravex.blog.memedirectory.memecreator;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.belravex.blog.memedirectory.R;
import com.belravex.blog.memedirectory.vistas.Banner;

import java.io.IOException;

/**
 * First step of the meme editor: pick a background among the files in assets/templates.
 * The picked one is shown in the banner on top.
 */
public class MemeEditorSelectBackground extends SherlockActivity {

	private Banner banner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, as it must be in place before the window is
		// built.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		banner = new Banner(this);
		layout.addView(banner, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		// If the listing fails, templates falls back to an empty array, so the screen still opens,
		// just with an empty list.
		String[] templates;
		try {
			templates = getAssets().list("templates");
		} catch (IOException e) {
			e.printStackTrace();
			templates = new String[0];
		}

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, templates));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter holds the bare file names, so the item is a name such as
				// template_1.png, relative to the templates folder.
				banner.setDrawableResource((String) parent.getItemAtPosition(position));
			}
		});
		// The list takes the room the banner leaves
		layout.addView(list, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));

		setContentView(layout);
	}
}
