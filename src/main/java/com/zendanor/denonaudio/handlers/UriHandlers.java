/*
 * Chooses a handler by scheme and lets it fill in the bean's query. parseUri turns user text into
 * a URI, getHandler picks one of three shared stateless handlers, and the caller passes the bean
 * from createBean to handle. Only file and content schemes ever get a query URI.
 */
package com.zendanor.denonaudio.handlers;

import android.net.Uri;
import android.provider.MediaStore;

import com.zendanor.denonaudio.bean.UriBean;

import java.io.File;

/**
 * Turns a URI to play into a media query. A "file" URI names a song or a folder of songs; a
 * "content" URI is asked directly (a song, the songs table, or a playlist's members). Other
 * schemes get no query.
 */
public final class UriHandlers {

	public static abstract class UriHandler {
		public UriBean createBean(Uri uri) {
			return new UriBean(uri);
		}

		public abstract void handle(UriBean bean);
	}

	private static final UriHandler FILE_HANDLER = new UriHandler() {
		@Override
		public void handle(UriBean bean) {
			// For /sdcard/Music the arguments are "/sdcard/Music" and "/sdcard/Music/%", so a row
			// matches when its path is exactly that or lies beneath it. IS_MUSIC!=0 keeps only
			// rows flagged as music.
			String path = bean.getUri().getPath();
			// The file itself, or every song below the folder.
			bean.setQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Audio.Media.IS_MUSIC + "!=0 AND (" + MediaStore.Audio.Media.DATA + "=? OR "
							+ MediaStore.Audio.Media.DATA + " LIKE ?)",
					new String[] { path, path + "/%" });
		}
	};

	private static final UriHandler CONTENT_HANDLER = new UriHandler() {
		@Override
		public void handle(UriBean bean) {
			bean.setQuery(bean.getUri(), null, null);
		}
	};

	private static final UriHandler OTHER_HANDLER = new UriHandler() {
		@Override
		public void handle(UriBean bean) {
			// No media to ask: the query URI stays null.
		}
	};

	private UriHandlers() {
	}

	/**
	 * A plain path becomes a file URI. Null when there is nothing to parse or no scheme.
	 */
	public static Uri parseUri(String text) {
		// Null, empty or whitespace-only text gives null rather than an empty URI.
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		text = text.trim();
		// A leading slash marks a filesystem path, which fromFile turns into a file: URI.
		if (text.startsWith("/")) {
			return Uri.fromFile(new File(text));
		}
		Uri uri = Uri.parse(text);
		// Text like "song.mp3" parses as a relative URI with no scheme and is refused.
		return uri.getScheme() != null ? uri : null;
	}

	public static UriHandler getHandler(String scheme) {
		if ("file".equals(scheme)) {
			return FILE_HANDLER;
		}
		if ("content".equals(scheme)) {
			return CONTENT_HANDLER;
		}
		return OTHER_HANDLER;
	}
}
