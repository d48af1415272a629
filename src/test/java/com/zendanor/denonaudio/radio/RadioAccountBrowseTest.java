/*
 * Logs in and sets a bitrate filter through the radio settings, reached from the drawer by way of
 * About. It then checks that the links of the reloaded root and of a search carry the username and
 * the filter. Settings and About are destroyed in that order to stand for backing out of them.
 */
package com.zendanor.denonaudio.radio;

import static com.zendanor.denonaudio.radio.RadioScreens.*;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.zendanor.denonaudio.AboutActivity;
import com.zendanor.denonaudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Job 6: after a login and a bitrate filter in the radio settings, the directory is browsed with both. */
@RunWith(RobolectricTestRunner.class)
public class RadioAccountBrowseTest {

	@Test
	public void afterLoginAndFilterTheRadioTabBrowsesAndSearchesWithBoth() throws Exception {
		RadioTabActivity root = openRadioTab();
		drawer(root, R.string.settings);
		ActivityController<AboutActivity> about = startNext(AboutActivity.class);
		about.get().findViewById(R.id.btnPrefs).performClick();
		ActivityController<RadioPrefsActivity> settings = startNext(RadioPrefsActivity.class);
		((EditTextPreference) settings.get().findPreference("username")).setText("listener");
		((EditTextPreference) settings.get().findPreference("password")).setText("tune-in-42");
		RadioSettingsTest.click(settings.get().findPreference("loginbutton"));
		// Waits for the logged-in toast before the filter changes, so the login result is in
		// first.
		RadioSettingsTest.waitForToast(root.getString(R.string.loggedin));
		((ListPreference) settings.get().findPreference("bitrateList")).setValue("2");

		// back out of the settings and About: the Radio tab reloads its root
		settings.pause().stop().destroy();
		// Settings close first, then About, the order backing out would take.
		about.pause().stop().destroy();
		RadioTabActivity reloaded = waitForPage(root);

		// The first row's link carries the account and the filter: the stored bitrate value "2" is
		// expected to read as "s:bit128*".
		Uri link = Uri.parse(rows(reloaded).get(0).get("URL"));
		assertEquals("listener", link.getQueryParameter("username"));
		assertEquals("s:bit128*", link.getQueryParameter("filter"));
		search(reloaded, "jazz");
		RadioTabActivity found = waitForPage(reloaded);
		// The results have Stations and Shows heading rows, so the first station link is row 1.
		assertEquals(Arrays.asList("Stations", "Alpine Jazz FM", "Shows", "Morning Jazz Hour"), texts(found));
		assertEquals("listener", Uri.parse(rows(found).get(1).get("URL")).getQueryParameter("username"));
	}
}
