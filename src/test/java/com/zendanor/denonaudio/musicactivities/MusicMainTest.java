/*
 * Tests the Music tab's main screen through MusicTab: its five menu rows and their icons, the
 * banner receiver kept across leaving and returning, the drawer that Back opens with Exit,
 * Settings and Cancel, and the search box. openDrawer sends Back to the main screen as a key down
 * and up, settles the tab, checks that the drawer is open and returns its list for tapRow.
 */
package com.zendanor.denonaudio.musicactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendanor.denonaudio.AboutActivity;
import com.zendanor.denonaudio.Hidden_Preferences;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The Music tab's home screen: its menu, its drawer, and its search. */
@RunWith(RobolectricTestRunner.class)
public class MusicMainTest {

	@Test
	public void menuListsTheFiveBrowsersWithIconsAndDrawerOpensSettingsAndExits() throws Exception {
		MusicTab tab = MusicTab.start();
		Activity main = tab.screen();
		assertTrue(main instanceof Music_main);
		// left and come back to, the home still takes the app's banner broadcasts
		tab.leaveAndReturn();
		// After the screen was left and resumed, the receiver registered for the banner action
		// must still be this screen's own bannerReceiver.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("denon.LOAD_BANNER"))
				.contains(((Music_main) main).bannerReceiver));
		assertEquals(Arrays.asList("Artists", "Albums", "Songs", "Genres", "Playlists"), tab.rows());
		int[] icons = { R.drawable.icon_music_artists, R.drawable.icon_music_albums, R.drawable.icon_music_songs,
				R.drawable.icon_music_genres, R.drawable.icon_music_playlists };
		ListView list = tab.list();
		for (int i = 0; i < icons.length; i++) {
			// Each row view is built straight from the adapter, and the drawable's source resource
			// id is compared with the icon expected at that position.
			ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.musicmainicon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// Back opens the drawer: Exit, Settings, Cancel; Settings opens About
		ListView drawerList = openDrawer(tab, main);
		assertEquals(Arrays.asList("Exit", "Settings", "Cancel"), MusicTab.rows(drawerList));
		tab.tapRow(drawerList, 1);
		// Settings starts AboutActivity and leaves Home running; settle lets the tap's posted work
		// finish before the drawer is opened again.
		Intent settings = TestHost.nextStartedActivity();
		assertEquals(AboutActivity.class.getName(), settings.getComponent().getClassName());
		assertFalse(tab.home.isFinishing());
		tab.settle();

		// Exit closes the Music tab and Home with it
		tab.tapRow(openDrawer(tab, main), 0);
		// Exit finishes Home itself, not only the Music tab's screen.
		assertTrue(tab.home.isFinishing());
	}

	@Test
	public void searchFindsArtistsAlbumsAndSongsItsHitsOpenTheirScreensAndWarpOpensHiddenPrefs() throws Exception {
		MusicTab tab = MusicTab.start();
		// The term *WARP starts Hidden_Preferences and leaves the main screen in place instead of
		// showing results.
		tab.search("*WARP");
		Intent hidden = TestHost.nextStartedActivity();
		assertEquals(Hidden_Preferences.class.getName(), hidden.getComponent().getClassName());
		assertTrue(tab.screen() instanceof Music_main);

		// A single letter matches by substring, and the hits are grouped into artists, albums and
		// songs, each under a header with its count.
		tab.search("o");
		assertTrue(tab.screen() instanceof MusicSearchActivity);
		assertEquals(Arrays.asList("Artists (2 Found)", "Lena Brook / 1 Album", "Rust Harbor / 1 Album",
				"Albums (2 Found)", "Coast / Zephyr", "Docks / Rust Harbor",
				"Songs (3 Found)", "Anchor Down / Rust Harbor", "Lighthouse / Zephyr", "Slow Current / Lena Brook"),
				tab.rows());
		tab.tap("Rust Harbor");
		assertTrue(tab.screen() instanceof AlbumsForArtistListActivity);
		// An artist opened from search shows the same screen and rows as one opened from the
		// Artists list.
		assertEquals(Arrays.asList("All songs", "Docks / 1 Song", "Search internet radio"), tab.rows());
		tab.back();
		tab.tap("Coast");
		assertTrue(tab.screen() instanceof SongsForAlbumListActivity);
		assertEquals(Arrays.asList("Lighthouse / Zephyr", "Midnight Ferry / Zephyr"), tab.rows());
	}

	private static ListView openDrawer(MusicTab tab, Activity main) {
		// Down then up, as a real key press arrives; the screen answers Back by opening the drawer
		// instead of finishing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		tab.settle();
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
		return (ListView) main.findViewById(R.id.left_drawer);
	}
}
