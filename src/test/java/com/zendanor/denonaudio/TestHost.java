package com.zendanor.denonaudio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.zendanor.denonaudio.hoststubs.MediaStoreProvider;

import org.robolectric.Robolectric;

/** The host's part for the tests: the media provider, and songs put in as a media scanner would. */
public class TestHost {

	/** Registers the MediaStore stand-in for the authority "media". */
	static void installMediaStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** Adds one song to the external volume, filed under /storage/emulated/0/Music/artist/album/. */
	static void insertSong(ContentResolver resolver, String title, String artist, String album, String genre, int track,
			long durationMs) {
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
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}
}
