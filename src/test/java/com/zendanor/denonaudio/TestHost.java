/*
 * Prepares what a device would give the app and Robolectric lacks, and fills the media provider as
 * a scanner would. install is called at the start of a test, before launch, and does its work once
 * per application instance. It resets HostServices, registers the media provider, patches the
 * activity thread for tab activities and gives every media player source a fixed length. The
 * insert helpers add songs and playlists through the ContentResolver. songIds finds songs by
 * title, and nextStartedActivity skips the full-screen ad.
 */
package com.zendanor.denonaudio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.zendanor.denonaudio.ads.AdvertisementView;
import com.zendanor.denonaudio.host.HostServices;
import com.zendanor.denonaudio.hoststubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.Shadows;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/** The host's part for the tests: the media provider, and songs put in as a media scanner would. */
public class TestHost {

	/** Song length every data source gets from the media player stand-in. */
	public static final int TRACK_MS = 180000;

	/** The application the host's part was last installed for: once per test. */
	private static Object installedFor;

	/** The host's part: what a device gives the app and Robolectric does not. Once per test. */
	public static void install() {
		// Robolectric builds a new application for every test, so an identity check against it
		// tells a new test apart from a second call within the same one.
		if (installedFor == RuntimeEnvironment.getApplication()) {
			return;
		}
		installedFor = RuntimeEnvironment.getApplication();
		// HostServices state from an earlier test is cleared before anything else is installed.
		HostServices.reset();
		installMediaStore();
		installActivityHost();
		// Robolectric's MediaPlayer prepares a data source only when it knows its length.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
	}

	/**
	 * LocalActivityManager starts the tab groups' activities through ActivityThread, which on
	 * SDK 35 asks the system context whether an intent is an SDK-sandbox one. Robolectric has no
	 * system context and its package manager does not answer that question: give it the
	 * application's context, and answer "no sandbox package" for it.
	 */
	static void installActivityHost() {
		// The fields are set by reflection because neither has a setter. mSystemContext and mPM
		// are the framework's private field names.
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", base);
		Object packageManager = base.getPackageManager();
		Object binder = ReflectionHelpers.getField(packageManager, "mPM");
		// mPM holds a binder interface, and its first interface is the type the proxy implements,
		// so the proxy can stand in the same field.
		Class<?> type = binder.getClass().getInterfaces()[0];
		// The proxy answers getSdkSandboxPackageName with null and forwards every other call to
		// the object it replaced.
		ReflectionHelpers.setField(packageManager, "mPM", Proxy.newProxyInstance(type.getClassLoader(),
				new Class<?>[] { type }, (proxy, method, args) -> {
					if (method.getName().equals("getSdkSandboxPackageName")) {
						return null;
					}
					try {
						return method.invoke(binder, args);
					} catch (InvocationTargetException e) {
						// Unwrapping the InvocationTargetException rethrows the original
						// exception, so callers see the same failures as without the proxy.
						throw e.getCause();
					}
				}));
	}

	/** Registers the MediaStore stand-in for the authority "media". */
	static void installMediaStore() {
		// After this, content queries on the MediaStore authority reach MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** Adds one song to the external volume, filed under /storage/emulated/0/Music/artist/album/. */
	public static void insertSong(ContentResolver resolver, String title, String artist, String album, String genre, int track,
			long durationMs) {
		// The track number is padded to two digits, so track 1 titled Blue Valley gives 01 Blue
		// Valley.mp3.
		String file = String.format("%02d %s.mp3", track, title);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, "/storage/emulated/0/Music/" + artist + "/" + album + "/" + file);
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, file);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.AudioColumns.GENRE, genre);
		values.put(MediaStore.Audio.Media.TRACK, track);
		values.put(MediaStore.Audio.Media.DURATION, durationMs);
		// IS_MUSIC is set to 1 so the row counts as music rather than another kind of audio.
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * A small library as a media scanner would leave it: six songs by three artists on four
	 * albums in two genres, and the playlist "Road Trip" holding Lighthouse and Anchor Down.
	 */
	public static void insertLibrary(ContentResolver resolver) {
		insertSong(resolver, "Blue Valley", "Lena Brook", "Rivers", "Jazz", 1, TRACK_MS);
		insertSong(resolver, "Slow Current", "Lena Brook", "Rivers", "Jazz", 2, TRACK_MS);
		insertSong(resolver, "Lighthouse", "Zephyr", "Coast", "Rock", 1, TRACK_MS);
		insertSong(resolver, "Midnight Ferry", "Zephyr", "Coast", "Rock", 2, TRACK_MS);
		insertSong(resolver, "Dry Wind", "Zephyr", "Inland", "Rock", 1, TRACK_MS);
		insertSong(resolver, "Anchor Down", "Rust Harbor", "Docks", "Rock", 1, TRACK_MS);
		// The playlist goes in last, because it looks up its songs by title and they must already
		// exist.
		insertPlaylist(resolver, "Road Trip", "Lighthouse", "Anchor Down");
	}

	/** A playlist of these songs, in that order, as another music app would save it. */
	public static void insertPlaylist(ContentResolver resolver, String name, String... titles) {
		ContentValues playlist = new ContentValues();
		playlist.put(MediaStore.Audio.Playlists.NAME, name);
		android.net.Uri created = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist);
		// The new playlist's id is the last path segment of the URI that the insert returns.
		long playlistId = Long.parseLong(created.getLastPathSegment());
		int order = 0;
		for (long song : songIds(resolver, titles)) {
			ContentValues member = new ContentValues();
			member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song);
			// PLAY_ORDER counts from 0 in the order the titles are given: Lighthouse 0, Anchor
			// Down 1.
			member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
			resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), member);
		}
	}

	/**
	 * The next activity the app started, passing over the full-screen house ad, which the ad
	 * schedule may bring up during any job; null when none.
	 */
	public static Intent nextStartedActivity() {
		Intent next;
		do {
			// Each call takes one intent off Robolectric's queue, so a skipped ad intent is
			// consumed for good.
			next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (next != null && next.getComponent() != null
				&& next.getComponent().getClassName().equals(AdvertisementView.class.getName()));
		return next;
	}

	/** The MediaStore ids of the songs with these titles, in that order. */
	public static long[] songIds(ContentResolver resolver, String... titles) {
		long[] ids = new long[titles.length];
		for (int i = 0; i < titles.length; i++) {
			try (android.database.Cursor song = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.TITLE + "=?",
					new String[] { titles[i] }, null)) {
				// Only the first matching row is read, so a duplicated title yields the first id.
				// A title with no match leaves no row to read.
				song.moveToFirst();
				ids[i] = song.getLong(0);
			}
		}
		return ids;
	}
}
