/*
 * Checks the Radio tab's root page and one of its categories: eight categories each with its icon,
 * a banner receiver still registered after a tab switch, and a category's station rows. With no
 * active network, the root instead shows a single Connection Error row; once the network is back,
 * tapping it reloads the categories. row() builds rows straight from the list's adapter, so no
 * layout is needed.
 */
package com.zendanor.denonaudio.radio;

import static com.zendanor.denonaudio.radio.RadioScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.denonaudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.Arrays;
import java.util.List;

/** Job 1: browsing the station directory from the Radio tab. */
@RunWith(RobolectricTestRunner.class)
public class RadioBrowseTest {

	@Test
	public void rootListsTheCategoriesWithTheirIconsAndACategoryListsItsStations() throws Exception {
		RadioTabActivity root = openRadioTab();

		assertEquals(Arrays.asList("Local Radio", "Music", "Talk", "Sports", "By Location", "By Language", "Podcasts",
				"My Presets"), texts(root));
		int[] icons = { R.drawable.icon_radio_local, R.drawable.icon_radio_music, R.drawable.icon_radio_talk,
				R.drawable.icon_radio_sports, R.drawable.icon_radio_locations, R.drawable.icon_radio_languages,
				R.drawable.icon_radio_podcasts, R.drawable.icon_radio_favorites };
		// Each icon is checked by the resource its drawable was created from, with the category
		// name as the failure message.
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = row(root, i).findViewById(R.id.radioicon);
			assertEquals(texts(root).get(i), icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// left for the Music tab and come back to, the home page still takes the app's banner broadcasts
		home.getTabHost().setCurrentTab(0);
		// The same root instance must come back, not a new page.
		assertEquals(root, showRadioTab());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("denon.LOAD_BANNER"))
				.contains(root.bannerReceiver));

		// Music, then Jazz within it, two pages down.
		RadioTabActivity jazz = open(open(root, "Music"), "Jazz");
		assertEquals(Arrays.asList("Alpine Jazz FM", "Hudson Jazz Lounge"), texts(jazz));
		View station = row(jazz, 0);
		assertEquals("Smooth jazz from the mountains", ((TextView) station.findViewById(R.id.secondLine)).getText().toString());
		// Station rows show a station image and a second line with the station's description.
		assertEquals(View.VISIBLE, station.findViewById(R.id.stationimage).getVisibility());
		assertEquals("Jazz", ((TextView) jazz.findViewById(R.id.navigation)).getText().toString());
	}

	@Test
	public void unreachableDirectoryGivesARetryRowThatReloads() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(manager);
		// Kept to restore later; a null active network stands for no connection.
		NetworkInfo connected = manager.getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		RadioTabActivity root = openRadioTab();

		assertEquals(Arrays.asList("Connection Error"), texts(root));
		View retry = row(root, 0);
		assertEquals("Press to Retry", ((TextView) retry.findViewById(R.id.secondLine)).getText().toString());
		assertEquals(R.drawable.reload, shadowOf(((ImageView) retry.findViewById(R.id.radioicon)).getDrawable())
				.getCreatedFromResId());

		// With the network restored, tapping the error row must reload the root: eight categories,
		// with Local Radio first.
		network.setActiveNetworkInfo(connected);
		RadioTabActivity reloaded = open(root, "Connection Error");
		List<String> categories = texts(reloaded);
		assertEquals(8, categories.size());
		assertEquals("Local Radio", categories.get(0));
	}

	private static View row(RadioTabActivity page, int position) {
		ListView list = page.getListView();
		// A fresh view for the position, with no convert view.
		return list.getAdapter().getView(position, null, list);
	}
}
