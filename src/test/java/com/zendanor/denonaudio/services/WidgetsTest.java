/*
 * Checks that the 4x1 and 4x2 home-screen widgets follow the playback service. TestHost installs
 * and fills a media library, AppStart launches the app, and MediaUtils queues two songs before the
 * widgets are created through Robolectric's ShadowAppWidgetManager. A button pressed on one widget
 * is then checked on the other, so both providers must be redrawn from the same playback state.
 * assertShows reads a rendered widget's artist line, track line and play/pause icon. click presses
 * a button and idles the main looper so that the update is drawn before the next check.
 */
package com.zendanor.denonaudio.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.denonaudio.AppStart;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The home-screen widgets, placed while a song plays, as the launcher shows them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Test
	public void bothWidgetsShowWhatPlaysAndTheirButtonsControlIt() throws Exception {
		TestHost.install();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		TestHost.insertLibrary(resolver);
		AppStart.launch(true);
		// The two ids are looked up by title in the inserted library; the first song, Blue Valley
		// by Lena Brook, is the one expected to play.
		DENONApplication.getMediaUtils().queueTracks(3, TestHost.songIds(resolver, "Blue Valley", "Lighthouse"));
		ShadowLooper.idleMainLooper();

		ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// Both widgets are created after playback has started, so their first update must already
		// show the playing song.
		int small = launcher.createWidget(DenonAppWidgetProvider4x1.class, R.layout.widget);
		int large = launcher.createWidget(DenonAppWidgetProvider4x2.class, R.layout.widget_4x2);
		ShadowLooper.idleMainLooper();
		for (int widget : new int[] { small, large }) {
			// The pause icon is expected while a song plays; the play icon means paused.
			assertShows(launcher.getViewFor(widget), "Lena Brook", "Blue Valley", R.drawable.playcontrols_pause);
		}

		// Next is pressed on the small widget but checked on the large one, so the test fails if
		// only the pressed widget is redrawn.
		click(launcher.getViewFor(small), R.id.widget_nexttrack);
		assertShows(launcher.getViewFor(large), "Zephyr", "Lighthouse", R.drawable.playcontrols_pause);
		click(launcher.getViewFor(large), R.id.widget_prevtrack);
		assertShows(launcher.getViewFor(small), "Lena Brook", "Blue Valley", R.drawable.playcontrols_pause);
		// Two play/pause presses go to paused (play icon) and back to playing (pause icon), with
		// the song unchanged throughout.
		click(launcher.getViewFor(small), R.id.widget_playpause);
		assertShows(launcher.getViewFor(large), "Lena Brook", "Blue Valley", R.drawable.playcontrols_play);
		click(launcher.getViewFor(large), R.id.widget_playpause);
		assertShows(launcher.getViewFor(small), "Lena Brook", "Blue Valley", R.drawable.playcontrols_pause);

		// the service's radio-loading event: the spinner and the loading text
		DENONApplication.getMediaUtils().setNowPlaying("com.zendanor.denonaudio.radioloading");
		// The loading state must appear on both widgets: spinner VISIBLE and the loading string on
		// the artist line.
		for (int widget : new int[] { small, large }) {
			assertEquals(View.VISIBLE, launcher.getViewFor(widget).findViewById(R.id.progressBar1).getVisibility());
			TextView artistLine = launcher.getViewFor(widget).findViewById(R.id.widget_artist);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loading), artistLine.getText().toString());
		}
		// paused from elsewhere (the notification): the play button comes back in the spinner's place
		RuntimeEnvironment.getApplication().startService(new Intent("com.zendanor.denonaudio.musicservicecommand.togglepause")
				.setClass(RuntimeEnvironment.getApplication(), MediaPlaybackService.class));
		// The command sent through startService takes effect only after the looper is idled, so
		// the widgets are read after this.
		ShadowLooper.idleMainLooper();
		for (int widget : new int[] { small, large }) {
			assertShows(launcher.getViewFor(widget), "Lena Brook", "Blue Valley", R.drawable.playcontrols_play);
			// The spinner must be exactly INVISIBLE; GONE would fail this check.
			assertEquals(View.INVISIBLE, launcher.getViewFor(widget).findViewById(R.id.progressBar1).getVisibility());
		}
	}

	/**
	 * All three controls must be VISIBLE as well as hold the right text. The icon is compared by
	 * the resource id its drawable was created from, so a drawable from another resource fails
	 * even if it looks alike.
	 */
	private static void assertShows(View widget, String artist, String track, int playPauseIcon) {
		TextView artistLine = widget.findViewById(R.id.widget_artist);
		TextView trackLine = widget.findViewById(R.id.widget_track);
		assertEquals(View.VISIBLE, artistLine.getVisibility());
		assertEquals(artist, artistLine.getText().toString());
		assertEquals(View.VISIBLE, trackLine.getVisibility());
		assertEquals(track, trackLine.getText().toString());
		ImageView playPause = widget.findViewById(R.id.widget_playpause);
		assertEquals(View.VISIBLE, playPause.getVisibility());
		assertEquals(playPauseIcon, shadowOf(playPause.getDrawable()).getCreatedFromResId());
	}

	private static void click(View widget, int button) {
		// The looper is idled after the click so the command it sends and the widget redraw finish
		// before the next assertion.
		widget.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}
}
