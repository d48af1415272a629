/*
 * Drives MediaUtils against the playback service under Robolectric. Each test launches the app
 * with AppStart.launch(true), tunes a stream URL with playRadio, and idles the main looper so
 * queued work runs before any state is read. The first test follows the stream's titles into
 * Nowplayingbar and checks them against the mount's song list in stubs/data/streams.json. The
 * other two read the service's private timer field by reflection and use cancelled() to tell
 * whether each title poll was stopped when the station changed, the service ended or the metadata
 * setting was switched off.
 */
package com.zendanor.denonaudio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.zendanor.denonaudio.AppStart;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.PrefsActivity;
import com.zendanor.denonaudio.host.HostServices;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.utils.MediaUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** A radio stream through the playback service, tuned as the radio screens tune a station. */
@RunWith(RobolectricTestRunner.class)
public class RadioPlaybackTest {

	@Test
	public void streamTitlesReachTheNowPlayingLines() throws Exception {
		AppStart.launch(true);
		MediaUtils radio = DENONApplication.getMediaUtils();
		radio.setStationName("Harbour Rock Radio");
		radio.setStationSubtext("Rock from the docks");
		radio.playRadio("http://stream.example/harbourrock");
		// Idling runs whatever has been queued on the main thread so far, so the player state read
		// below follows the start.
		ShadowLooper.idleMainLooper();

		// The MediaPlayer sits three levels deep: the service's static multiPlayer, that object's
		// player field, and its own player field in turn.
		MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(
				ReflectionHelpers.getStaticField(MediaPlaybackService.class, "multiPlayer"), "player"), "player");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// Before the first title poll, the track line holds the subtext set above, not a song.
		assertEquals("Rock from the docks", Nowplayingbar.getTrack());
		// the service reads the stream's title 3 seconds after it starts, then every 10 seconds
		List<String> onAir = songs("harbourrock");
		String track = null;
		// Waits up to 150 × 100 ms = 15 s, which covers the 3-second first read plus one 10-second
		// repeat with 2 s to spare. It stops as soon as the line shows one of the mount's songs;
		// track starts null, which is not in the list.
		for (int i = 0; i < 150 && !onAir.contains(track); i++) {
			Thread.sleep(100);
			// Each pass idles the looper so that work posted back to the main thread runs before
			// getTrack is read.
			ShadowLooper.idleMainLooper();
			track = Nowplayingbar.getTrack();
		}
		// The failure message is the last track seen, so a failure shows what the line held when
		// the 15 s ran out.
		assertTrue(track, onAir.contains(track));
		// Once a song title is shown, the artist line holds the station name set at the start.
		assertEquals("Harbour Rock Radio", Nowplayingbar.getArtist());
	}

	@Test
	public void retuningAndEndingTheServiceStopThePreviousTitlePoll() throws Exception {
		AppStart.launch(true);
		MediaUtils radio = DENONApplication.getMediaUtils();
		radio.playRadio("http://stream.example/harbourrock");
		ShadowLooper.idleMainLooper();
		MediaPlaybackService service = HostServices.get(MediaPlaybackService.class);
		// Each playRadio is expected to leave a new Timer in the field, so the first one is kept
		// to check after the retune.
		Timer first = ReflectionHelpers.getField(service, "timer");
		radio.playRadio("http://stream.example/harbourrock");
		ShadowLooper.idleMainLooper();
		Timer second = ReflectionHelpers.getField(service, "timer");

		assertTrue(cancelled(first));
		// onDestroy is called directly on the instance, not through a service stop, and must also
		// leave the second poll's Timer cancelled.
		service.onDestroy();
		assertTrue(cancelled(second));
	}

	@Test
	public void choosingNoMetadataWhileAStationPlaysStopsTheTitlePoll() throws Exception {
		AppStart.launch(true);
		DENONApplication.getMediaUtils().playRadio("http://stream.example/harbourrock");
		ShadowLooper.idleMainLooper();
		MediaPlaybackService service = HostServices.get(MediaPlaybackService.class);

		// "3" is the settings screen's "no metadata"; the settings' static prefs are this test's, as
		// on a device where one application holds them
		PrefsActivity.prefs = PreferenceManager.getDefaultSharedPreferences(service);
		// commit() writes synchronously, and no looper idle comes before the check, so the poll
		// must already be stopped by the time commit returns.
		PrefsActivity.prefs.edit().putString("radioInfoList", "3").commit();
		assertTrue(cancelled(ReflectionHelpers.getField(service, "timer")));
	}

	/** A cancelled Timer takes no new task. */
	private static boolean cancelled(Timer timer) {
		try {
			// Timer.schedule throws IllegalStateException once the timer is cancelled or its
			// thread has ended, so a throw means cancelled.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
		} catch (IllegalStateException e) {
			return true;
		}
		// Not cancelled: cancelling here keeps the 60-second probe from ever running, but it also
		// stops the timer's own polling from this point on.
		timer.cancel();
		return false;
	}

	/** The songs ("Artist - Title") the stream stand-in announces for a mount. */
	private static List<String> songs(String mount) throws Exception {
		// The path is relative to the working directory, so the test must run from the directory
		// that holds stubs/data.
		String json = new String(Files.readAllBytes(Paths.get("stubs/data/streams.json")), StandardCharsets.UTF_8);
		// A missing mount or key throws JSONException, which fails the test rather than yielding
		// an empty list.
		JSONArray list = new JSONObject(json).getJSONObject("mounts").getJSONObject(mount).getJSONArray("songs");
		List<String> songs = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			songs.add(list.getString(i));
		}
		return songs;
	}
}
