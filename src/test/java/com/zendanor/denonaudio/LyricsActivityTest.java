/*
 * Opens LyricsActivity by explicit intent with artist and song extras and checks its three
 * outcomes. A found song loads its page in the web view and can be shared by e-mail or SMS with
 * the now-playing text. An unknown song shows the failure toast and loads nothing. Leaving while
 * the search runs dismisses the searching dialog. The helpers wait on that dialog, read the web
 * view's last URL through its shadow, and pick share options while passing over any ad.
 */
package com.zendanor.denonaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The lyrics screen for an artist and song; nothing in the app opens it, so it is started by its class. */
@RunWith(RobolectricTestRunner.class)
public class LyricsActivityTest {

	@Test
	public void lyricsPageLoadsAndShareCarriesTheNowPlayingSong() throws Exception {
		// The media provider and the small library must be in place before the app starts, so that
		// the song can be found and queued.
		TestHost.install();
		TestHost.insertLibrary(RuntimeEnvironment.getApplication().getContentResolver());
		AppStart.launch(true);
		// Queues Blue Valley at position 0 so the share text has a now-playing song. The idle lets
		// the queue take effect.
		DENONApplication.getMediaUtils().queueTracks(0, TestHost.songIds(RuntimeEnvironment.getApplication().getContentResolver(), "Blue Valley"));
		ShadowLooper.idleMainLooper();

		LyricsActivity lyrics = open("Lena Brook", "Blue Valley");
		// The spaces in the artist and song become underscores in the page path, with a colon
		// joining the two.
		assertEquals("http://lyrics.wikia.com/Lena_Brook:Blue_Valley?useskin=wikiamobile", loaded(lyrics));

		String nowPlaying = "Listening to Blue Valley by Lena Brook on " + lyrics.getString(R.string.app_name);
		// Option 0 is e-mail. The app wraps an ACTION_SEND in a chooser, so the send intent is the
		// chooser's EXTRA_INTENT.
		Intent chooser = share(lyrics, 0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(nowPlaying, email.getStringExtra(Intent.EXTRA_TEXT));
		// Option 1 starts the SMS intent directly, and it carries the text in sms_body rather than
		// EXTRA_TEXT.
		Intent sms = share(lyrics, 1);
		assertEquals("smsto:", sms.getDataString());
		assertEquals(nowPlaying, sms.getStringExtra("sms_body"));
	}

	@Test
	public void unknownSongShowsTheFailureToast() throws Exception {
		TestHost.install();
		AppStart.launch(true);

		LyricsActivity lyrics = open("Zephyr", "Dry Wind");

		Toast toast = ShadowToast.getLatestToast();
		// The toast has its own view, and its message is read from the app's text view in it.
		assertEquals(lyrics.getString(R.string.lyrics_fail),
				((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
		// Nothing was loaded, so the shadow's last URL stays null.
		assertNull(shadowOf((WebView) lyrics.findViewById(R.id.web_engine)).getLastLoadedUrl());
	}

	@Test
	public void leavingWhileSearchingClosesTheSearchDialog() throws Exception {
		TestHost.install();
		AppStart.launch(true);
		// An executor that drops every task keeps the search AsyncTask from ever running, so its
		// dialog is still showing when the activity goes.
		ShadowPausedAsyncTask.overrideExecutor(search -> { }); // the search stays under way

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LyricsActivity.class)
				.putExtra("artist", "Lena Brook").putExtra("song", "Blue Valley");
		ActivityController<LyricsActivity> lyrics = Robolectric.buildActivity(LyricsActivity.class, intent).setup();
		AlertDialog searching = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Running the lifecycle through to destroy while the search is pending must dismiss the
		// dialog.
		lyrics.pause().stop().destroy();
		assertFalse(searching.isShowing());
	}

	/** Opens the lyrics of a song and waits until the search is done. */
	private static LyricsActivity open(String artist, String song) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LyricsActivity.class)
				.putExtra("artist", artist).putExtra("song", song);
		LyricsActivity lyrics = Robolectric.buildActivity(LyricsActivity.class, intent).setup().get();
		AlertDialog searching = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Polls up to 10 s, idling the main looper so the search's result callback can run and
		// dismiss the dialog.
		for (int i = 0; i < 200 && searching.isShowing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return lyrics;
	}

	private static String loaded(LyricsActivity lyrics) {
		return shadowOf((WebView) lyrics.findViewById(R.id.web_engine)).getLastLoadedUrl();
	}

	/** Picks a share option and returns the intent it starts. */
	private static Intent share(LyricsActivity lyrics, int option) {
		lyrics.findViewById(R.id.share_button).performClick();
		AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// clickOnItem picks the share option by position, and the idle runs the startActivity that
		// the click posts.
		shadowOf(options).clickOnItem(option);
		ShadowLooper.idleMainLooper();
		// TestHost passes over the full-screen ad, which may start in between.
		return TestHost.nextStartedActivity();
	}
}
