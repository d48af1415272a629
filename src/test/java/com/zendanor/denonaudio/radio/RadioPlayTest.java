/*
 * Plays stations from the directory in a Robolectric run with native graphics, so bitmaps hold
 * real pixels that can be compared. Each test walks down the Radio tab with the RadioScreens steps
 * and taps a station. It then waits on the playback service reached through HostServices, on the
 * now-playing bar's views, or on a toast. The song art check compares the bar's cover pixel with
 * the centre pixel of the art the service reports. That art is downloaded once per address and
 * kept in a map for the test.
 */
package com.zendanor.denonaudio.radio;

import static com.zendanor.denonaudio.radio.RadioScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.host.HostServices;
import com.zendanor.denonaudio.services.MediaPlaybackService;
import com.zendanor.denonaudio.utils.MediaUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Job 4: playing a station from the directory. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioPlayTest {

	/** The service of one test would go on reading its stream's titles into the next test's app. */
	@After
	public void stopPlaying() {
		MediaUtils.stopPlayback();
		// Idling runs whatever stopping posted to the main thread before the next test builds its
		// app.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void stationPlaysAndTheBarShowsItThenTheStreamsTitlesArtAndDescription() throws Exception {
		RadioTabActivity jazz = open(open(openRadioTab(), "Music"), "Jazz");

		tap(jazz, "Alpine Jazz FM");
		// playing waits, within the RadioScreens timeout, until the service reports playing, then
		// the path it plays is compared with the station's stream.
		assertEquals("http://stream.example/alpinejazz", playing());

		// the bar is filled as a page starts: back to the genres
		jazz.onBackPressed();
		// Passing jazz as the previous page makes the wait skip it until the genres page shows
		// again after back.
		RadioTabActivity genres = waitForPage(jazz);
		assertEquals("Alpine Jazz FM", line(genres, R.id.nowplaying_artist));
		assertEquals("Smooth jazz from the mountains", line(genres, R.id.nowplaying_track));

		// Waiting for settled song art first means the page opened next fills its bar from art
		// that is no longer switching.
		waitForSongArt();
		RadioTabActivity page = open(genres, "Jazz");
		assertEquals("Alpine Jazz FM", line(page, R.id.nowplaying_artist));
		// The message is the track line itself, so a failure shows what was on air; any of these
		// titles passes, since the stream moves through them.
		assertTrue(line(page, R.id.nowplaying_track), Arrays.asList("Lena Brook - Blue Valley",
				"The Quiet Keys - Night Train North", "Mara Sol - Glacier Waltz").contains(line(page, R.id.nowplaying_track)));
		ImageView cover = page.findViewById(R.id.nowplayingbar_cover);
		// the bar is filled once as the page starts, so the song may have moved on since: the cover
		// shows the art that the service gives for a song on air
		Map<String, Integer> arts = new HashMap<>();
		// centreOfArtOnAir gives null while no song art is set, and Integer.equals(null) is false,
		// so the poll goes on until the cover is a bitmap whose centre pixel matches the art on
		// air.
		waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable
				&& Integer.valueOf(centre(((BitmapDrawable) cover.getDrawable()).getBitmap())).equals(centreOfArtOnAir(arts)));
		assertEquals("Jazz around the clock from the shores of Lake Zurich.", MediaUtils.sService.getStationDescription());
	}

	@Test
	public void playlistStationPlaysTheStreamItsPlaylistNames() throws Exception {
		RadioTabActivity rock = open(open(openRadioTab(), "Music"), "Rock");

		tap(rock, "Harbour Rock Radio");

		assertEquals("http://stream.example/harbourrock", playing());
	}

	@Test
	public void stationWhoseStreamAnswersAnErrorShowsTheBadStationToast() throws Exception {
		RadioTabActivity rock = open(open(openRadioTab(), "Music"), "Rock");

		tap(rock, "Broken Signal FM");

		waitUntil(() -> ShadowToast.getLatestToast() != null);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(rock.getString(R.string.radio_error_toast), ((TextView) toast.getView().findViewById(R.id.text)).getText());
		MediaPlaybackService service = HostServices.get(MediaPlaybackService.class);
		assertTrue(service == null || !service.isPlaying());
	}

	@Test
	public void stationTheDirectoryNoLongerTunesClosesItsPageAndPlaysNothing() throws Exception {
		RadioTabActivity jazz = open(open(openRadioTab(), "Music"), "Jazz");
		// the directory answers the Tune of a station it doesn't know with an empty body
		rows(jazz).get(position(jazz, "Alpine Jazz FM")).put("URL", "http://opml.radiotime.com/Tune.ashx?id=s9");

		// The row's URL entry was replaced just before, so the tap tunes an id that the directory
		// has no station for.
		tap(jazz, "Alpine Jazz FM");

		// The page finishing itself is the sign that the tune gave nothing to play.
		waitUntil(jazz::isFinishing);
		MediaPlaybackService service = HostServices.get(MediaPlaybackService.class);
		// The service may never have been created, so null counts as not playing.
		assertTrue(service == null || !service.isPlaying());
	}

	/** Waits until the playback service plays; returns what it plays. */
	private static String playing() throws InterruptedException {
		// HostServices.get is called again for the return because the service may only come into
		// being during the wait.
		waitUntil(() -> HostServices.get(MediaPlaybackService.class) != null
				&& HostServices.get(MediaPlaybackService.class).isPlaying());
		return HostServices.get(MediaPlaybackService.class).getPath();
	}

	/**
	 * Waits for the cover art of a song on air (the directory's album art, not the station logo),
	 * settled: each title lookup may first set the art of the song before.
	 */
	private static void waitForSongArt() throws InterruptedException {
		MediaUtils state = DENONApplication.getMediaUtils();
		String[] art = new String[1];
		long[] since = new long[1];
		// art and since are one-element arrays so the lambda can update them; since restarts
		// whenever the reported address changes, to or from null included. Example: the art
		// changes at 0 ms and then stays put, so the wait ends at the first poll after 1500 ms,
		// provided the address is song art.
		waitUntil(() -> {
			String now = state.getSongArtUrl();
			if (now == null || !now.equals(art[0])) {
				art[0] = now;
				since[0] = System.currentTimeMillis();
			}
			return isSongArt(now) && System.currentTimeMillis() - since[0] > 1500;
		});
	}

	private static boolean isSongArt(String url) {
		// Song art is recognised by the directory's art path prefix; an address holding the text
		// null counts as art that isn't known yet.
		return url != null && url.startsWith("http://opml.radiotime.com/art/") && !url.contains("null");
	}

	/** The centre pixel of the song art that the service gives now (null if none), each downloaded once. */
	private static Integer centreOfArtOnAir(Map<String, Integer> arts) {
		String url = DENONApplication.getMediaUtils().getSongArtUrl();
		if (!isSongArt(url)) {
			return null;
		}
		// computeIfAbsent downloads each address only once per test; a failed download becomes an
		// AssertionError naming the address, since the lambda can't throw checked exceptions.
		return arts.computeIfAbsent(url, u -> {
			try {
				return centre(download(u));
			} catch (Exception e) {
				throw new AssertionError(u, e);
			}
		});
	}

	private static String line(RadioTabActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static Bitmap download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private static int centre(Bitmap bitmap) {
		// Integer division picks the middle pixel: a 5 by 4 bitmap gives x 2, y 2.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
