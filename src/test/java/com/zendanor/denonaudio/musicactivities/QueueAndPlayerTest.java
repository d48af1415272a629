/*
 * Checks the song dialog's items against the queue playlist stored in MediaStore, the now-playing
 * bar on every screen of the Music tab, and the player's buttons. choose() taps a song and picks a
 * dialog item by index. queue() reads the queue playlist's member titles in play order.
 * nextStarted() returns the next activity start the test host recorded, or null when there is
 * none, as the assertNull below relies on. Player screens are built with Robolectric from a
 * captured intent.
 */
package com.zendanor.denonaudio.musicactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.TextView;

import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.TestHost;
import com.zendanor.denonaudio.host.HostServices;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.services.MediaPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A song's queue dialog, the now-playing bar and the player. */
@RunWith(RobolectricTestRunner.class)
public class QueueAndPlayerTest {

	@Test
	public void queueDialogPlaysNowPlaysNextAddsAndReplacesTheQueue() throws Exception {
		MusicTab tab = MusicTab.start();
		tab.tap("Songs");
		MusicTab.waitUntil(() -> tab.rows().size() > 1);

		choose(tab, "Lighthouse", 3); // replace queue, and play it
		assertEquals(Arrays.asList("Lighthouse"), queue());
		assertEquals(MusicPlayScreen.class.getName(), nextStarted().getComponent().getClassName());
		MusicTab.waitUntil(() -> "Lighthouse".equals(Nowplayingbar.getTrack()));

		choose(tab, "Midnight Ferry", 2); // add to queue: at the end
		assertEquals(Arrays.asList("Lighthouse", "Midnight Ferry"), queue());
		choose(tab, "Dry Wind", 1); // play next: after the playing entry
		// Dry Wind goes in at index 1, right after the playing Lighthouse and ahead of Midnight
		// Ferry, which was added earlier.
		assertEquals(Arrays.asList("Lighthouse", "Dry Wind", "Midnight Ferry"), queue());
		// Items 2 and 1 only change the queue: no player starts and the playing track stays.
		assertNull(nextStarted());
		assertEquals("Lighthouse", Nowplayingbar.getTrack());

		choose(tab, "Anchor Down", 0); // play now: after the playing entry, and play it
		// Anchor Down also takes index 1, pushing Dry Wind and Midnight Ferry one place down.
		assertEquals(Arrays.asList("Lighthouse", "Anchor Down", "Dry Wind", "Midnight Ferry"), queue());
		assertEquals(MusicPlayScreen.class.getName(), nextStarted().getComponent().getClassName());
		MusicTab.waitUntil(() -> "Anchor Down".equals(Nowplayingbar.getTrack()));
	}

	@Test
	public void eachScreensNowPlayingBarShowsThePlayingSongAndItsButtonOpensThePlayerShowingIt() throws Exception {
		MusicTab tab = MusicTab.start();
		tab.tap("Songs");
		MusicTab.waitUntil(() -> tab.rows().size() > 1);
		choose(tab, "Lighthouse", 0);
		MusicTab.waitUntil(() -> "Lighthouse".equals(Nowplayingbar.getTrack()));
		// The start from item 0 is used up here, so later calls see only the starts made by the
		// bar's button.
		nextStarted();

		// every screen of the tab, "<" being the back key
		tab.back();
		// The bar is checked on the screen back led to, and the intent is kept to build the player
		// at the end.
		Intent player = barShowsTheSongAndOpensThePlayer(tab);
		// Each name taps the row starting with it on the screen shown; the backs climb to the
		// screen where the next name is a row.
		String[] walk = { "Artists", "Zephyr", "All songs", "<", "Coast", "<", "<", "<", "Albums", "<", "Songs", "<",
				"Genres", "Rock", "All albums", "All songs", "<", "<", "Zephyr", "<", "<", "<", "Playlists", "Road Trip" };
		for (String step : walk) {
			if (step.equals("<")) {
				tab.back();
				continue;
			}
			tab.tap(step);
			// Waits for the new screen's rows before its bar is read.
			MusicTab.waitUntil(() -> tab.rows().size() > 0);
			barShowsTheSongAndOpensThePlayer(tab);
		}
		// A search for "o" opens the results screen, which has its own bar.
		tab.search("o");
		assertTrue(tab.screen() instanceof MusicSearchActivity);
		barShowsTheSongAndOpensThePlayer(tab);

		// The intent from the first bar button builds the player, which must show the playing
		// song's title, artist and album.
		Activity screen = Robolectric.buildActivity(MusicPlayScreen.class, player).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Lighthouse", ((TextView) screen.findViewById(R.id.player_title)).getText().toString());
		assertEquals("Zephyr", ((TextView) screen.findViewById(R.id.player_artist)).getText().toString());
		assertEquals("Coast", ((TextView) screen.findViewById(R.id.player_album)).getText().toString());
	}

	@Test
	public void playersButtonsSkipPauseAndGoBack() throws Exception {
		MusicTab tab = MusicTab.start();
		tab.tap("Songs");
		MusicTab.waitUntil(() -> tab.rows().size() > 1);
		// The queue becomes Lighthouse, Midnight Ferry, Dry Wind, since item 2 appends each at the
		// end.
		choose(tab, "Lighthouse", 3);
		choose(tab, "Midnight Ferry", 2);
		choose(tab, "Dry Wind", 2);
		// The one start left is the one item 3 made; the title is polled because it may be filled
		// after setup.
		Activity screen = Robolectric.buildActivity(MusicPlayScreen.class, nextStarted()).setup().get();
		TextView title = (TextView) screen.findViewById(R.id.player_title);
		MusicTab.waitUntil(() -> "Lighthouse".equals(title.getText().toString()));

		// Next moves from Lighthouse to the second entry, Midnight Ferry, and previous later moves
		// back.
		screen.findViewById(R.id.player_next).performClick();
		MusicTab.waitUntil(() -> "Midnight Ferry".equals(title.getText().toString()));
		screen.findViewById(R.id.player_playpause).performClick();
		// Play/pause is a toggle, checked through the playback service the host holds rather than
		// through the screen.
		MusicTab.waitUntil(() -> !HostServices.get(MediaPlaybackService.class).isPlaying());
		screen.findViewById(R.id.player_playpause).performClick();
		MusicTab.waitUntil(() -> HostServices.get(MediaPlaybackService.class).isPlaying());
		screen.findViewById(R.id.player_previous).performClick();
		MusicTab.waitUntil(() -> "Lighthouse".equals(title.getText().toString()));
	}

	/** The bar of the screen shown reads what plays, and its button starts the player. */
	private static Intent barShowsTheSongAndOpensThePlayer(MusicTab tab) throws Exception {
		// The bar is polled since it may update after the screen opens; the start that the button
		// then makes is consumed here.
		MusicTab.waitUntil(() -> "Zephyr / Lighthouse".equals(tab.nowPlaying()));
		tab.click(R.id.gotoplayer_button);
		Intent player = nextStarted();
		assertEquals(MusicPlayScreen.class.getName(), player.getComponent().getClassName());
		return player;
	}

	/** Taps a song's row and one item of its queue dialog. */
	private static void choose(MusicTab tab, String song, int item) {
		tab.tap(song);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's title must be the song, which ties the dialog to the tapped row.
		assertEquals(song, shadowOf(dialog).getTitle());
		shadowOf(dialog).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	private static Intent nextStarted() {
		return TestHost.nextStartedActivity();
	}

	/** The titles of the queue playlist's members, in play order. */
	private static List<String> queue() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		List<String> titles = new ArrayList<String>();
		// The queue playlist is found by the name in a string resource; when it is missing,
		// getLong fails the test.
		try (Cursor playlist = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Playlists._ID }, MediaStore.Audio.Playlists.NAME + " = ?",
				new String[] { RuntimeEnvironment.getApplication().getString(R.string.denon_queue) }, null)) {
			playlist.moveToFirst();
			try (Cursor members = resolver.query(
					MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getLong(0)),
					new String[] { MediaStore.Audio.Media.TITLE }, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
				while (members.moveToNext()) {
					titles.add(members.getString(0));
				}
			}
		}
		return titles;
	}
}
