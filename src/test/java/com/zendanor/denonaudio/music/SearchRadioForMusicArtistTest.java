/*
 * Follows the path from an artist in the Music tab to an internet-radio search for that artist,
 * and on into playback. MusicTab drives the screens by row text, and waitUntil polls for rows that
 * load in the background. The last step checks the now-playing bar and the playback service's
 * streaming flag.
 */
package com.zendanor.denonaudio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendanor.denonaudio.musicactivities.MusicTab;
import com.zendanor.denonaudio.utils.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Internet radio searched for an artist of the library. */
@RunWith(RobolectricTestRunner.class)
public class SearchRadioForMusicArtistTest {

	@Test
	public void artistsLastRowListsTheDirectorysStationsForTheArtistAndATapPlaysOne() throws Exception {
		MusicTab tab = MusicTab.start();
		tab.tap("Artists");
		// Rows load after the screen opens; more than one row means more than the list's fixed
		// first row has arrived.
		MusicTab.waitUntil(() -> tab.rows().size() > 1);
		tab.tap("Zephyr");
		tab.tap("Search internet radio");
		assertTrue(tab.screen() instanceof SearchRadioForMusicArtist);
		MusicTab.waitUntil(() -> tab.rows().size() > 0);
		// the directory's stations whose stream plays Zephyr
		assertEquals(Arrays.asList("Stations", "Hudson Jazz Lounge / Late night jazz"), tab.rows());

		// The row is picked by its first text alone; the genre shown after the slash is not
		// needed.
		tab.tap("Hudson Jazz Lounge");
		// the station streams: its name, and the song on air ("artist - title") from the stream
		MusicTab.waitUntil(() -> Nowplayingbar.getTrack().contains(" - "));
		assertTrue(MediaUtils.sService.isStreaming());
		// The bar's artist line shows the station name, while its track line holds the song from
		// the stream.
		assertEquals("Hudson Jazz Lounge", Nowplayingbar.getArtist());
	}
}
