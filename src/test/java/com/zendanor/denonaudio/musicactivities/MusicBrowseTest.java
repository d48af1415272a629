/*
 * Walks every browse path of the Music tab against the test library: artists, albums, songs and
 * genres, each down to an album's or a group's songs. MusicTab starts Home on the Music tab and
 * finds rows by their text; rows() renders each row as its title, then " / ", then its second
 * line. One test inserts a song with album art partway through to check the cover, then switches
 * tabs and back to check that back still works within the tab. openThePlayerAndComeBack checks
 * that opening the player leaves a list unchanged.
 */
package com.zendanor.denonaudio.musicactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.TestHost;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** Browsing the library from the Music tab's home menu. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowseTest {

	@Test
	public void artistsWithAlbumCountsLeadToTheirAlbumsAllSongsAndAnAlbumsSongs() throws Exception {
		MusicTab tab = MusicTab.start();
		tab.tap("Artists");
		assertTrue(tab.screen() instanceof ArtistList);
		// Waiting for more than one row skips the moment when only the fixed All albums row is
		// shown.
		MusicTab.waitUntil(() -> tab.rows().size() > 1);
		// Artists appear in name order with album counts, in the singular for one album.
		assertEquals(Arrays.asList("All albums", "Lena Brook / 1 Album", "Rust Harbor / 1 Album", "Zephyr / 2 Albums"),
				tab.rows());

		tab.tap("Zephyr");
		assertTrue(tab.screen() instanceof AlbumsForArtistListActivity);
		// The Search internet radio row comes after the albums and leads to the radio search.
		assertEquals(Arrays.asList("All songs", "Coast / 2 Songs", "Inland / 1 Song", "Search internet radio"), tab.rows());

		// Inland gets a cover: the artist's songs show the cover of the first song's album
		File art = File.createTempFile("inland", ".png");
		// A 40 × 40 PNG is written to a temp file, and its path is stored as the new song's album
		// art.
		try (FileOutputStream out = new FileOutputStream(art)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues song = new ContentValues();
		song.put(MediaStore.Audio.Media.TITLE, "Dune");
		song.put(MediaStore.Audio.Media.ARTIST, "Zephyr");
		song.put(MediaStore.Audio.Media.ALBUM, "Inland");
		song.put(MediaStore.Audio.Albums.ALBUM_ART, art.getPath());
		// The insert goes straight to the content resolver while the albums screen is open, and
		// the songs list opened next reads it, so Dune appears among the artist's songs.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		tab.tap("All songs");
		assertTrue(tab.screen() instanceof SongsForArtistListActivity);
		// Songs are in title order, regardless of album.
		assertEquals(Arrays.asList("Add all songs", "Dry Wind / Zephyr", "Dune / Zephyr", "Lighthouse / Zephyr",
				"Midnight Ferry / Zephyr"), tab.rows());
		ImageView cover = (ImageView) tab.screen().findViewById(R.id.selectedAlbum_cover);
		// The 40-pixel picture is shown 150 pixels wide, so the cover went through the app's
		// scaling rather than showing the raw file.
		assertEquals(150, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

		// the Radio tab opened, then this one again (as Home.switchToMusic does): back still closes this tab's screen
		((TabActivity) tab.home).getTabHost().setCurrentTab(1);
		((TabActivity) tab.home).getTabHost().setCurrentTab(0);
		// back returns from All songs to the artist's albums, where Coast is tapped.
		tab.back();
		tab.tap("Coast");
		assertTrue(tab.screen() instanceof SongsForAlbumListActivity);
		// An album's screen lists only that album's songs, and its header shows both the artist
		// and the album.
		assertEquals(Arrays.asList("Lighthouse / Zephyr", "Midnight Ferry / Zephyr"), tab.rows());
		assertEquals("Zephyr", tab.text(R.id.selectedArtist));
		assertEquals("Coast", tab.text(R.id.selectedAlbum));
	}

	@Test
	public void albumsLeadToAnAlbumsSongs() throws Exception {
		MusicTab tab = MusicTab.start();
		tab.tap("Albums");
		assertTrue(tab.screen() instanceof AlbumList);
		MusicTab.waitUntil(() -> tab.rows().size() > 1);
		// Albums are listed with their artist, in album-name order, after the All songs row.
		assertEquals(Arrays.asList("All songs", "Coast / Zephyr", "Docks / Rust Harbor", "Inland / Zephyr",
				"Rivers / Lena Brook"), tab.rows());

		tab.tap("Rivers");
		assertTrue(tab.screen() instanceof SongsForAlbumListActivity);
		assertEquals(Arrays.asList("Blue Valley / Lena Brook", "Slow Current / Lena Brook"), tab.rows());
	}

	@Test
	public void songsListsEverySong() throws Exception {
		MusicTab tab = MusicTab.start();
		tab.tap("Songs");
		assertTrue(tab.screen() instanceof SongsList);
		MusicTab.waitUntil(() -> tab.rows().size() > 1);
		// Every song of the library is listed once, in title order, after the Add all songs row.
		assertEquals(Arrays.asList("Add all songs", "Anchor Down / Rust Harbor", "Blue Valley / Lena Brook",
				"Dry Wind / Zephyr", "Lighthouse / Zephyr", "Midnight Ferry / Zephyr", "Slow Current / Lena Brook"),
				tab.rows());
	}

	@Test
	public void genresLeadToTheirArtistsAlbumsAndSongs() throws Exception {
		MusicTab tab = MusicTab.start();
		tab.tap("Genres");
		assertTrue(tab.screen() instanceof GenreList);
		MusicTab.waitUntil(() -> tab.rows().size() > 1);
		// Genres show artist counts: Rock holds two artists and Jazz one.
		assertEquals(Arrays.asList("Jazz / 1 Artist", "Rock / 2 Artists"), tab.rows());

		tab.tap("Rock");
		assertTrue(tab.screen() instanceof ArtistForGenreListActivity);
		assertEquals(Arrays.asList("All albums", "Rust Harbor / 1 Album", "Zephyr / 2 Albums"), tab.rows());

		tab.tap("All albums");
		assertTrue(tab.screen() instanceof AlbumsForGenreActivity);
		// A genre's albums leave out albums whose artist is only in another genre, so Rivers is
		// absent.
		assertEquals(Arrays.asList("All songs", "Coast / Zephyr", "Docks / Rust Harbor", "Inland / Zephyr"), tab.rows());
		openThePlayerAndComeBack(tab);

		tab.tap("All songs");
		assertTrue(tab.screen() instanceof SongsForGenreListActivity);
		assertEquals(Arrays.asList("Add all songs", "Anchor Down / Rust Harbor", "Dry Wind / Zephyr", "Lighthouse / Zephyr",
				"Midnight Ferry / Zephyr"), tab.rows());

		// back to the genre's artists, then the albums of one artist in it, each with its song count
		tab.back();
		tab.back();
		tab.tap("Zephyr");
		assertTrue(tab.screen() instanceof AlbumForArtistGenreListActivity);
		// Within a genre, the artist's albums come Inland before Coast, unlike the artist's own
		// album list.
		assertEquals(Arrays.asList("All songs", "Inland / 1 Song", "Coast / 2 Songs"), tab.rows());
		openThePlayerAndComeBack(tab);
	}

	/** The player opened from the screen's bar covers Home; back from it, the screen's rows are as they were. */
	private static void openThePlayerAndComeBack(MusicTab tab) {
		// The rows are captured before the player opens so they can be compared after returning.
		List<String> rows = tab.rows();
		tab.click(R.id.gotoplayer_button);
		// Only the started activity's class is checked, not its extras.
		assertEquals(MusicPlayScreen.class.getName(), TestHost.nextStartedActivity().getComponent().getClassName());
		tab.leaveAndReturn();
		assertEquals(rows, tab.rows());
	}
}
