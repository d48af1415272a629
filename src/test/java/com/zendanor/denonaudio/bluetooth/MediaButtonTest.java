/*
 * Checks that the play/pause media key pauses and resumes playback end to end. TestHost installs
 * its host and a media library, the app launches, the first library track is queued through the
 * application's MediaUtils, and HostServices hands back the running MediaPlaybackService. Each
 * press reaches MediaButtonIntentReceiver as a down broadcast and then an up broadcast. The result
 * is read both from the service and from the shadowed MediaPlayer inside it.
 */
package com.zendanor.denonaudio.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.zendanor.denonaudio.AppStart;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.TestHost;
import com.zendanor.denonaudio.host.HostServices;
import com.zendanor.denonaudio.services.MediaPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** A headset or Bluetooth media button, as the system hands it to the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonTest {

	@Test
	public void playPauseButtonTogglesPlayback() throws Exception {
		TestHost.install();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		TestHost.insertLibrary(resolver);
		AppStart.launch(true);
		long id;
		try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID }, null, null, null)) {
			c.moveToFirst();
			id = c.getLong(0);
		}
		// Queueing the single track starts it; the idle lets the posted service start run, so the
		// service is already playing before the first press.
		DENONApplication.getMediaUtils().queueTracks(3, new long[] { id });
		ShadowLooper.idleMainLooper();
		MediaPlaybackService service = HostServices.get(MediaPlaybackService.class);
		assertTrue(service.isPlaying());

		// Two presses cover both directions of the toggle: the first pauses, the second resumes.
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(service.isPlaying());
		// The shadow's state confirms that the real player was paused, not only the service's own
		// flag.
		assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(service.isPlaying());
		assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
	}

	/** A press and release, each an ordered MEDIA_BUTTON broadcast to the receiver the service registered. */
	private static void press(int keyCode) {
		// Down and up go out in that order, each followed by an idle, so the receiver and the
		// service have acted before the next event or assertion.
		Application app = RuntimeEnvironment.getApplication();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonIntentReceiver.class)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
			app.sendOrderedBroadcast(button, null);
			ShadowLooper.idleMainLooper();
		}
	}

	private static ShadowMediaPlayer.State playerState() {
		// Reads private fields along a fixed chain: the service's static multiPlayer, its player
		// field, then that object's MediaPlayer. Renaming any of those fields breaks this helper
		// at run time.
		Object wrapper = ReflectionHelpers.getStaticField(MediaPlaybackService.class, "multiPlayer");
		Object player = ReflectionHelpers.getField(wrapper, "player");
		MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "player");
		return shadowOf(mediaPlayer).getState();
	}
}
