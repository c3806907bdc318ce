/*
 * Opens settings from the home screen's settings button, checks each listed preference's default,
 * then picks the first entry of the autoplay delay list through its dialog and checks that the
 * viewer's autoplay uses the new 2000 ms. The viewer's two static image lists are filled with four
 * images before it is built, and options item 2 starts the autoplay.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Window;
import android.widget.ListView;

import com.belravex.blog.memedirectory.vistas.Vineta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * findPreference and getListView belong to the deprecated PreferenceActivity API.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void settingsShowTheDefaultsAndTheChosenDelayDrivesAutoplay() {
		MemeDirectoryActivity home = Robolectric.buildActivity(MemeDirectoryActivity.class).setup().get();
		home.findViewById(R.id.buttonSettings).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		Preferencias settings = Robolectric.buildActivity(Preferencias.class, started).setup().get();

		assertTrue(((CheckBoxPreference) settings.findPreference("notifications")).isChecked());
		assertEquals("sdinterna", ((ListPreference) settings.findPreference("destino_imagenes")).getValue());
		assertEquals("75", ((ListPreference) settings.findPreference("calidad_vinetas")).getValue());
		assertEquals("50", ((ListPreference) settings.findPreference("calidad_thumbs")).getValue());
		ListPreference delay = (ListPreference) settings.findPreference("timeautoplay");
		assertEquals("4000", delay.getValue());

		// Choose "2 seconds" in the preference's list dialog
		ListView list = settings.getListView();
		// The delay preference's row is searched for, since its position depends on the
		// preferences listed above it.
		int at = 0;
		while (list.getItemAtPosition(at) != delay)
			at++;
		// Clicking the row opens the ListPreference's choice dialog, which appears once the looper
		// is idled.
		list.performItemClick(null, at, at);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 reads "2 seconds", and choosing it stores "2000".
		assertEquals("2 seconds", shadowOf(choices).getItems()[0].toString());
		shadowOf(choices).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2000", delay.getValue());

		// Autoplay in the viewer: Play advances at once, then one page each 2 s
		List<Vineta> images = new ArrayList<Vineta>();
		for (String id : new String[] { "3vq1ka", "3vp2mb", "3vn3rc", "3vk4td" }) {
			Vineta v = new Vineta();
			v.setImgUrl("http://i.qkme.me/" + id + ".png");
			images.add(v);
		}
		ViewerFragmentAdapter.content = images;
		CategoryFragment.imageList = images;
		ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class,
				new Intent(home, ViewerActivity.class).putExtra("position", 0)).setup().get();
		// Options item 2 is invoked directly, as selecting it from the open menu would.
		viewer.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Play moves the pager at once from page 0 to page 1.
		assertEquals(1, viewer.mPager.getCurrentItem());
		// At 1900 ms of the 2000 ms delay the page is still 1; the next 100 ms reaches 2000 and
		// moves it to 2, so the chosen delay, not the 4000 default, is in use.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(1, viewer.mPager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, viewer.mPager.getCurrentItem());
	}
}
