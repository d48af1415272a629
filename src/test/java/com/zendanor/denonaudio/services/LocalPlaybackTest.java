/*
 * Drives the media playback service with local songs that TestHost puts into Robolectric's media
 * provider. Songs are queued through MediaUtils or the service, then controlled with command
 * intents, notification views and the sleep timer. Meanwhile the main looper's clock is moved on
 * so tracks end or timers fire. Results come from the service, from the MediaPlayer shadow reached
 * by reflection through the service's static player fields, and from the queue playlist the
 * service keeps in the provider. Each test must first call start, directly or through
 * startPlaying, which installs the host, fills the library and launches the app.
 */
package com.zendanor.denonaudio.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendanor.denonaudio.AppStart;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.TestHost;
import com.zendanor.denonaudio.host.HostServices;
import com.zendanor.denonaudio.utils.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Local songs through the playback service, driven as the app's screens, notification and widgets do. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaybackTest {

	/**
	 * Base action of the service's command intents; tests add a suffix such as .next, or send the
	 * command as an extra.
	 */
	private static final String COMMAND = "com.zendanor.denonaudio.musicservicecommand";

	@Test
	public void queuedSongsPlayFromTheFirst() throws Exception {
		long[] ids = start("Blue Valley", "Lighthouse", "Anchor Down");

		// queueTracks with mode 3 starts a new queue from these ids and answers play; idling lets
		// the service prepare and start the first song.
		assertEquals("play", DENONApplication.getMediaUtils().queueTracks(3, ids));
		ShadowLooper.idleMainLooper();

		assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
		assertEquals("Blue Valley", service().getTitle());
		// The service also stores the queue as a playlist in the provider, in the same order.
		assertArrayEquals(ids, queueMembers());
	}

	@Test
	public void commandIntentsAndNotificationButtonsControlPlayback() throws Exception {
		startPlaying("Blue Valley", "Lighthouse", "Anchor Down");

		command(COMMAND + ".togglepause", null);
		assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
		assertFalse(service().isPlaying());
		command(COMMAND + ".togglepause", null);
		assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
		command(COMMAND + ".next", null);
		assertEquals("Lighthouse", service().getTitle());
		command(COMMAND + ".previous", null);
		assertEquals("Blue Valley", service().getTitle());
		// The stop command only pauses the player and leaves it prepared, so play can start it
		// again.
		command(COMMAND, "stop");
		assertFalse(service().isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());

		command(COMMAND, "play");
		assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
		// The views are applied again after each click, so later checks read the notification as
		// it is then, such as the new title after next.
		View buttons = notificationViews();
		clickAndIdle(buttons, R.id.widget_playpause);
		assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
		clickAndIdle(notificationViews(), R.id.widget_playpause);
		assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
		clickAndIdle(notificationViews(), R.id.widget_nexttrack);
		assertEquals("Lighthouse", service().getTitle());
		assertEquals("Lighthouse", ((TextView) notificationViews().findViewById(R.id.widget_artist)).getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
		// The notification's delete button stops playback.
		clickAndIdle(notificationViews(), R.id.notificationDelete);
		assertFalse(service().isPlaying());
	}

	@Test
	public void repeatAndShuffleModesDecideWhatPlaysNext() throws Exception {
		startPlaying("Blue Valley", "Lighthouse", "Anchor Down");

		// The first cycle gives repeat mode 2, where the end of the last song goes back to the
		// first: next twice reaches the third song, and its end wraps to the first.
		command(COMMAND + ".cyclerepeat", null);
		assertEquals(2, service().getRepeatMode());
		command(COMMAND + ".next", null);
		command(COMMAND + ".next", null);
		endTrack();
		assertEquals("Blue Valley", service().getTitle());
		assertEquals(ShadowMediaPlayer.State.STARTED, playerState());

		command(COMMAND + ".cyclerepeat", null);
		// Cycling again gives mode 1, where the ended song plays again.
		assertEquals(1, service().getRepeatMode());
		endTrack();
		assertEquals("Blue Valley", service().getTitle());
		assertEquals(ShadowMediaPlayer.State.STARTED, playerState());

		// A third cycle returns to mode 0; with shuffle on, the playing song and two nexts must
		// cover all three songs.
		command(COMMAND + ".cyclerepeat", null);
		command(COMMAND + ".toggleshuffle", null);
		assertEquals(0, service().getRepeatMode());
		assertEquals(1, service().getShuffleMode());
		List<String> played = new ArrayList<>();
		played.add(service().getTitle());
		for (int i = 0; i < 2; i++) {
			command(COMMAND + ".next", null);
			played.add(service().getTitle());
		}
		assertTrue(played.containsAll(List.of("Blue Valley", "Lighthouse", "Anchor Down")));
	}

	@Test
	public void sleepTimerStopsPlayback() throws Exception {
		startPlaying("Blue Valley", "Lighthouse");

		// The timer is given in minutes: 2 means 120 s, so after 119 s of looper time it still
		// plays, and 2 more pass the limit.
		MediaUtils.sService.setSleepTimer(2);
		assertEquals(2, MediaUtils.sService.getSleepMinutes());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertTrue(service().isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(service().isPlaying());
		// When the timer fires, the player ends up idle, not merely paused as after the stop
		// command.
		assertTrue(playerState() == ShadowMediaPlayer.State.IDLE);
	}

	@Test
	public void stoppedSongResumesAsTheLastItem() throws Exception {
		startPlaying("Blue Valley", "Lighthouse");
		command(COMMAND + ".next", null);

		MediaUtils.stopPlayback();
		ShadowLooper.idleMainLooper();
		assertFalse(service().isPlaying());
		// restoreLastItem plays the song that was stopped, here the second one, reached by next.
		MediaUtils.sService.restoreLastItem();
		ShadowLooper.idleMainLooper();

		assertTrue(service().isPlaying());
		assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
		assertEquals("Lighthouse", service().getTitle());
	}

	@Test
	public void playNowGoesAfterTheCurrentSongAndTheQueueRunsToItsEnd() throws Exception {
		long[] ids = start("Blue Valley", "Lighthouse", "Anchor Down", "Dry Wind");
		MediaUtils utils = DENONApplication.getMediaUtils();
		// Mode 3 makes the first two songs a new queue and plays the first.
		utils.queueTracks(3, new long[] { ids[0], ids[1] });
		ShadowLooper.idleMainLooper();

		// Mode 0 puts the third song right after the playing one and starts it, answering play;
		// the other modes answer stay and leave it playing.
		assertEquals("play", utils.queueTracks(0, new long[] { ids[2] }));
		ShadowLooper.idleMainLooper();
		assertEquals("Anchor Down", service().getTitle());
		assertEquals("stay", utils.queueTracks(1, new long[] { ids[3] }));
		assertEquals("stay", utils.queueTracks(2, new long[] { ids[0] }));
		assertEquals("stay", utils.queueTracks(4, new long[] { ids[1] }));
		ShadowLooper.idleMainLooper();
		// Six ids were offered in all, and five are stored in the queue.
		assertArrayEquals(new long[] { ids[0], ids[2], ids[3], ids[1], ids[0] }, queueMembers());
		assertEquals("Anchor Down", service().getTitle());

		List<String> played = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			endTrack();
			played.add(service().getTitle());
		}
		// Playback runs on in the stored order after the playing song: the fourth, the second,
		// then the first; one more ending passes the last entry and stops.
		assertEquals(List.of("Dry Wind", "Lighthouse", "Blue Valley"), played);
		endTrack();
		assertFalse(service().isPlaying());
	}

	@Test
	public void previousRestartsASongPlayedForMoreThanTwoSeconds() throws Exception {
		startPlaying("Blue Valley", "Lighthouse");
		command(COMMAND + ".next", null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Five seconds of looper time move the shadow player's position on by at least 5000 ms.
		assertTrue(service().getPosition() >= 5000);

		// More than two seconds in, previous restarts the same song instead of going back a song.
		command(COMMAND + ".previous", null);
		assertEquals("Lighthouse", service().getTitle());
		assertTrue(service().getPosition() < 1000);
		assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
	}

	@Test
	public void playNextGoesInTheMiddleOfTheServicesIdQueue() throws Exception {
		long[] ids = start("Blue Valley", "Lighthouse", "Anchor Down", "Dry Wind", "Slow Current");

		// openQueue starts the three ids from index 0, so the first song plays.
		MediaUtils.sService.openQueue(new long[] { ids[0], ids[1], ids[2] }, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("Blue Valley", service().getTitle());
		// With mode 2, the two new ids go right after the playing song, ahead of the songs that
		// followed it.
		MediaUtils.sService.enqueue(new long[] { ids[3], ids[4] }, 2);
		assertArrayEquals(new long[] { ids[0], ids[3], ids[4], ids[1], ids[2] }, MediaUtils.sService.getQueue());
	}

	@Test
	public void theServiceGivesTheAudioIdOfThePlayingSong() throws Exception {
		long[] ids = startPlaying("Dry Wind", "Anchor Down");

		// setupQueue reloads the queue from its playlist
		assertEquals(ids[0], MediaUtils.sService.getAudioId());
		MediaUtils.sService.setupQueue(true);
		command(COMMAND + ".next", null);
		assertEquals(ids[1], MediaUtils.sService.getAudioId());
	}

	@Test
	public void removingThePlayingSongPlaysTheNextOne() throws Exception {
		long[] ids = startPlaying("Blue Valley", "Lighthouse", "Anchor Down");
		command(COMMAND + ".next", null);

		// Removes index 1, the playing second song: the service moves on to the song after it, and
		// previous then reaches the first.
		MediaUtils.sService.removeTrackFromQueue(1);
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new long[] { ids[0], ids[2] }, queueMembers());
		assertEquals("Anchor Down", service().getTitle());
		command(COMMAND + ".previous", null);
		assertEquals("Blue Valley", service().getTitle());
	}

	@Test
	public void nextAfterTheQueueIsReorderedPlaysTheSongNowAfterThePlayingOne() throws Exception {
		long[] ids = startPlaying("Blue Valley", "Lighthouse", "Anchor Down");
		command(COMMAND + ".next", null);

		// the queue gets the same songs in a new order
		MediaUtils.sService.changeQueue(new long[] { ids[1], ids[2], ids[0] });
		// Next follows the new order: the second song, now at index 0, is followed by the third.
		command(COMMAND + ".next", null);
		assertEquals("Anchor Down", service().getTitle());
	}

	@Test
	public void aSleepTimerPendingWhenTheServiceEndsDoesNothing() throws Exception {
		startPlaying("Blue Valley", "Lighthouse");

		MediaUtils.sService.setSleepTimer(2);
		// The timer is still pending when the service is destroyed; three minutes of looper time
		// must then pass without an exception, which is all this test checks.
		service().onDestroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
	}

	/** Lets the playing song run to its end. */
	private static void endTrack() {
		// One second past TestHost.TRACK_MS, the length the test songs are taken to have, so the
		// completion fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TestHost.TRACK_MS + 1000));
	}

	private static void command(String action, String command) {
		Application app = RuntimeEnvironment.getApplication();
		// setClass makes the intent explicit; the action names the command, and command is an
		// optional extra.
		Intent intent = new Intent(action).setClass(app, MediaPlaybackService.class);
		if (command != null) {
			intent.putExtra("command", command);
		}
		app.startService(intent);
		ShadowLooper.idleMainLooper();
	}

	/** The notification the service shows, its views drawn as the status bar would. */
	private static View notificationViews() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service's notification is looked up by id 2; apply builds its content views into a
		// fresh parent so the buttons can be found and clicked.
		Notification notification = shadowOf(manager).getNotification(2);
		return notification.contentView.apply(app, new FrameLayout(app));
	}

	private static void clickAndIdle(View root, int id) {
		root.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Starts the app on the test library and plays these songs as a new queue (queueTracks 3). */
	private static long[] startPlaying(String... titles) throws Exception {
		long[] ids = start(titles);
		DENONApplication.getMediaUtils().queueTracks(3, ids);
		ShadowLooper.idleMainLooper();
		return ids;
	}

	private static long[] start(String... titles) throws Exception {
		TestHost.install();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		TestHost.insertLibrary(resolver);
		AppStart.launch(true);
		ShadowLooper.idleMainLooper();
		// The ids come back in the order the titles were given, and tests index them that way.
		return TestHost.songIds(resolver, titles);
	}

	private static MediaPlaybackService service() {
		return HostServices.get(MediaPlaybackService.class);
	}

	/** The state Robolectric's MediaPlayer is in, under the service's player. */
	private static ShadowMediaPlayer.State playerState() {
		// The lookup goes through the service's static multiPlayer field, its player field and
		// that object's MediaPlayer; renaming any of these fields breaks it at run time.
		Object wrapper = ReflectionHelpers.getStaticField(MediaPlaybackService.class, "multiPlayer");
		Object player = ReflectionHelpers.getField(wrapper, "player");
		MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "player");
		return shadowOf(mediaPlayer).getState();
	}

	/** The audio ids of the queue playlist in the media provider, in play order. */
	private static long[] queueMembers() {
		Context app = RuntimeEnvironment.getApplication();
		ContentResolver resolver = app.getContentResolver();
		long playlistId;
		// The queue playlist is found by the name in the denon_queue string, and exactly one must
		// exist.
		try (Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Playlists._ID }, MediaStore.Audio.Playlists.NAME + "=?",
				new String[] { app.getString(R.string.denon_queue) }, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			playlistId = c.getLong(0);
		}
		// Members are sorted by play order, which gives the queue in the order it plays.
		try (Cursor c = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
				new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID }, null, null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
			long[] ids = new long[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				ids[i] = c.getLong(0);
			}
			return ids;
		}
	}
}
