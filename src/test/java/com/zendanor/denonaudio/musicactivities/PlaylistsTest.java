/*
 * Walks the Playlists screen end to end on one MusicTab. It lists the playlists, opens one and
 * adds its songs to the queue, plays a queue entry, then deletes a playlist by long-press. Each
 * step depends on the state the earlier ones left, so their order can't change.
 */
package com.zendanor.denonaudio.musicactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zendanor.denonaudio.TestHost;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The Playlists screen: playlists with songs, their songs, the queue, and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

	@Test
	public void nonEmptyPlaylistsWithCountsTheirSongsTheQueuePlaysATappedEntryAndLongPressDeletes() throws Exception {
		MusicTab tab = MusicTab.start();
		// Evening is inserted after the app started, with the one song that gives it the count "1"
		// below.
		TestHost.insertPlaylist(RuntimeEnvironment.getApplication().getContentResolver(), "Evening", "Blue Valley");
		tab.tap("Playlists");
		// The rows may come after the tap returns, so the test polls for more than one row instead
		// of asserting at once.
		MusicTab.waitUntil(() -> tab.rows().size() > 1);
		// the queue playlist exists but is empty, so only Evening and Road Trip show
		assertEquals(Arrays.asList("Evening / 1", "Road Trip / 2"), tab.rows());

		tab.tap("Road Trip");
		assertTrue(tab.screen() instanceof SongsForPlaylistActivity);
		assertEquals(Arrays.asList("Add all songs", "Lighthouse / Zephyr", "Anchor Down / Rust Harbor"), tab.rows());
		tab.tap("Add all songs");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // add to queue
		// Runs the work the dialog choice posted before going back.
		ShadowLooper.idleMainLooper();

		tab.back();
		// The threshold is now 2, since the filled Queue should make three rows.
		MusicTab.waitUntil(() -> tab.rows().size() > 2);
		assertEquals(Arrays.asList("Evening / 1", "Queue / 2", "Road Trip / 2"), tab.rows());
		tab.tap("Queue");
		assertEquals(Arrays.asList("Lighthouse / Zephyr", "Anchor Down / Rust Harbor"), tab.rows());
		tab.tap("Anchor Down");
		// a tap on a queue entry plays it and opens the player
		Intent player = TestHost.nextStartedActivity();
		assertEquals(MusicPlayScreen.class.getName(), player.getComponent().getClassName());
		// The track shows up later than the player start, so it is polled for.
		MusicTab.waitUntil(() -> "Anchor Down".equals(Nowplayingbar.getTrack()));

		// long-press, confirm: the playlist is gone, the others stay
		tab.back();
		MusicTab.waitUntil(() -> tab.rows().size() > 2);
		// Road Trip is deleted while Queue keeps its count of 2, though it holds Road Trip's
		// songs.
		tab.longPress("Road Trip");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this playlist?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The comparison sits inside the wait, since the list reloads after the confirm.
		MusicTab.waitUntil(() -> tab.rows().equals(Arrays.asList("Evening / 1", "Queue / 2")));
	}
}
