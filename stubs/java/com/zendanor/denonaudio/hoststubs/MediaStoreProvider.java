/*
 * Stand-in for the device's media provider (authority "media", android.provider.MediaStore), which
 * Robolectric lacks. Songs come in through insert on audio/media as a media scanner puts them, with
 * the genre tag under "genre" and the path of the album's cover image under "album_art"; artists,
 * albums and genres follow from them. It answers the audio URIs the app uses: media, media/#,
 * albums, artists, artists/#/albums, genres, genres/#/members, playlists, playlists/#,
 * playlists/#/members, playlists/#/members/# and albumart/#. Queries go through SQLiteQueryBuilder,
 * which wraps the selection in parentheses as the platform provider does.
 */
package com.zendanor.denonaudio.hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	private static final int AUDIO = 1;
	private static final int AUDIO_ID = 2;
	private static final int ALBUMS = 3;
	private static final int ARTISTS = 4;
	private static final int ARTIST_ALBUMS = 5;
	private static final int GENRES = 6;
	private static final int GENRE_MEMBERS = 7;
	private static final int PLAYLISTS = 8;
	private static final int PLAYLIST_ID = 9;
	private static final int PLAYLIST_MEMBERS = 10;
	private static final int PLAYLIST_MEMBER_ID = 11;
	private static final int ALBUMART = 12;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/artists", ARTISTS);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/artists/#/albums", ARTIST_ALBUMS);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres", GENRES);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists", PLAYLISTS);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#", PLAYLIST_ID);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members/#", PLAYLIST_MEMBER_ID);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albumart/#", ALBUMART);
	}

	/** The audio columns every song row carries, besides _id (members rows reuse them). */
	private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, title, title_key, duration, track, "
			+ "is_music, is_podcast, bookmark, artist_id, artist, artist_key, album_id, album, album_key";

	private static final String[] SCHEMA = {
		"CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE, artist_key TEXT)",
		"CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, artist_id INTEGER, album_art TEXT, "
				+ "UNIQUE (album, artist_id))",
		"CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
		"CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT, "
				+ "title TEXT, title_key TEXT, duration INTEGER, track INTEGER, is_music INTEGER DEFAULT 1, "
				+ "is_podcast INTEGER DEFAULT 0, bookmark INTEGER, artist_id INTEGER, album_id INTEGER)",
		"CREATE TABLE audio_genres_map (audio_id INTEGER, genre_id INTEGER)",
		"CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)",
		"CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)",
		"CREATE VIEW audio AS SELECT audio_meta._id AS _id, _data, _display_name, _size, mime_type, title, title_key,"
				+ " duration, track, is_music, is_podcast, bookmark, audio_meta.artist_id AS artist_id, artist, artist_key,"
				+ " album_id, album, album_key FROM audio_meta"
				+ " JOIN artists ON artists._id = audio_meta.artist_id JOIN albums ON albums._id = audio_meta.album_id",
		"CREATE VIEW album_info AS SELECT albums._id AS _id, album, album_key, albums.artist_id AS artist_id, artist,"
				+ " (SELECT COUNT(*) FROM audio_meta WHERE album_id = albums._id) AS numsongs"
				+ " FROM albums JOIN artists ON artists._id = albums.artist_id",
		"CREATE VIEW artist_info AS SELECT _id, artist, artist_key,"
				+ " (SELECT COUNT(DISTINCT album_id) FROM audio_meta WHERE artist_id = artists._id) AS number_of_albums,"
				+ " (SELECT COUNT(*) FROM audio_meta WHERE artist_id = artists._id) AS number_of_tracks FROM artists",
		"CREATE VIEW audio_genres AS SELECT audio._id AS _id, " + AUDIO_COLUMNS + ", audio_id, genre_id"
				+ " FROM audio_genres_map JOIN audio ON audio._id = audio_genres_map.audio_id",
		"CREATE VIEW audio_playlists AS SELECT audio_playlists_map._id AS _id, " + AUDIO_COLUMNS
				+ ", audio_id, playlist_id, play_order FROM audio_playlists_map JOIN audio ON audio._id = audio_playlists_map.audio_id",
	};

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// No name: the database lives in memory for as long as the provider.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		List<String> args = new ArrayList<String>();
		String defaultSort;
		switch (match(uri)) {
		case AUDIO:
		case AUDIO_ID:
			qb.setTables("audio");
			if ("internal".equals(uri.getPathSegments().get(0))) {
				// the internal volume holds the system's sounds, no music
				qb.appendWhere("0");
			} else if (match(uri) == AUDIO_ID) {
				qb.appendWhere("_id = ?");
				args.add(uri.getLastPathSegment());
			}
			defaultSort = MediaStore.Audio.Media.TITLE_KEY;
			break;
		case ALBUMS:
			qb.setTables("album_info");
			defaultSort = MediaStore.Audio.Albums.ALBUM_KEY;
			break;
		case ARTISTS:
			qb.setTables("artist_info");
			defaultSort = MediaStore.Audio.Artists.ARTIST_KEY;
			break;
		case ARTIST_ALBUMS:
			// the albums holding a song of this artist
			qb.setTables("album_info");
			qb.appendWhere("_id IN (SELECT album_id FROM audio_meta WHERE artist_id = ?)");
			args.add(uri.getPathSegments().get(3));
			defaultSort = MediaStore.Audio.Albums.ALBUM_KEY;
			break;
		case GENRES:
			qb.setTables("genres");
			defaultSort = MediaStore.Audio.Genres.NAME;
			break;
		case GENRE_MEMBERS:
			qb.setTables("audio_genres");
			qb.appendWhere("genre_id = ?");
			args.add(uri.getPathSegments().get(3));
			defaultSort = MediaStore.Audio.Media.TITLE_KEY;
			break;
		case PLAYLISTS:
			qb.setTables("playlists");
			defaultSort = MediaStore.Audio.Playlists.NAME;
			break;
		case PLAYLIST_MEMBERS:
			qb.setTables("audio_playlists");
			qb.appendWhere("playlist_id = ?");
			args.add(uri.getPathSegments().get(3));
			defaultSort = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
			break;
		// Here playlists/# and playlists/#/members/# cannot be queried and throw, whereas the
		// platform provider answers queries on a single playlist and a single member.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, args.toArray(new String[0]), null,
				null, sortOrder != null ? sortOrder : defaultSort);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return new ClientCursor(c);
	}

	/**
	 * On a device the app reads a provider's rows across processes through an AbstractCursor, whose
	 * column lookup ignores case (the app asks for "_ID"); here the SQLiteCursor itself reaches the
	 * app, so its lookup is made the same.
	 */
	private static class ClientCursor extends CursorWrapper {
		ClientCursor(Cursor cursor) {
			super(cursor);
		}

		@Override
		public int getColumnIndex(String columnName) {
			String[] names = getColumnNames();
			for (int i = 0; i < names.length; i++) {
				if (names[i].equalsIgnoreCase(columnName)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getColumnIndexOrThrow(String columnName) {
			int index = getColumnIndex(columnName);
			if (index < 0) {
				throw new IllegalArgumentException("column '" + columnName + "' does not exist");
			}
			return index;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long id;
		switch (match(uri)) {
		case AUDIO:
			return insertSong(db, uri, new ContentValues(values));
		case PLAYLISTS:
			// Only the name of a new playlist is kept here; the platform provider also stores the
			// other columns a caller passes, such as _data.
			ContentValues playlist = new ContentValues();
			playlist.put(MediaStore.Audio.Playlists.NAME, values.getAsString(MediaStore.Audio.Playlists.NAME));
			id = db.insertOrThrow("playlists", null, playlist);
			notify("audio/playlists");
			return ContentUris.withAppendedId(uri, id);
		case PLAYLIST_MEMBERS:
			ContentValues member = new ContentValues();
			member.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, Long.parseLong(uri.getPathSegments().get(3)));
			member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID,
					values.getAsLong(MediaStore.Audio.Playlists.Members.AUDIO_ID));
			member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
					values.getAsInteger(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
			id = db.insertOrThrow("audio_playlists_map", null, member);
			notify("audio/playlists");
			notify("audio/playlists/" + uri.getPathSegments().get(3) + "/members");
			return ContentUris.withAppendedId(uri, id);
		// Inserting a genre or a genre member throws here, whereas the platform provider accepts
		// both.
		default:
			throw new UnsupportedOperationException("Cannot insert into " + uri);
		}
	}

	/**
	 * Stores one scanned song: its artist, album and genre get a row of their own on first sight,
	 * the song points at them by id.
	 */
	private Uri insertSong(SQLiteDatabase db, Uri uri, ContentValues song) {
		String artist = nameOrUnknown(song.getAsString(MediaStore.Audio.Media.ARTIST));
		String album = nameOrUnknown(song.getAsString(MediaStore.Audio.Media.ALBUM));
		String genre = song.getAsString(MediaStore.Audio.AudioColumns.GENRE);
		String albumArt = song.getAsString(MediaStore.Audio.Albums.ALBUM_ART);
		song.remove(MediaStore.Audio.Media.ARTIST);
		song.remove(MediaStore.Audio.Media.ALBUM);
		song.remove(MediaStore.Audio.AudioColumns.GENRE);
		song.remove(MediaStore.Audio.Albums.ALBUM_ART);

		db.beginTransaction();
		try {
			long artistId = idOf(db, "artists", "artist = ?", new String[] { artist });
			if (artistId < 0) {
				ContentValues row = new ContentValues();
				row.put(MediaStore.Audio.Artists.ARTIST, artist);
				row.put(MediaStore.Audio.Artists.ARTIST_KEY, MediaStore.Audio.keyFor(artist));
				artistId = db.insertOrThrow("artists", null, row);
			}
			long albumId = idOf(db, "albums", "album = ? AND artist_id = ?",
					new String[] { album, Long.toString(artistId) });
			if (albumId < 0) {
				ContentValues row = new ContentValues();
				row.put(MediaStore.Audio.Albums.ALBUM, album);
				row.put(MediaStore.Audio.Albums.ALBUM_KEY, MediaStore.Audio.keyFor(album));
				row.put(MediaStore.Audio.Albums.ARTIST_ID, artistId);
				albumId = db.insertOrThrow("albums", null, row);
			}
			if (albumArt != null) {
				ContentValues row = new ContentValues();
				row.put(MediaStore.Audio.Albums.ALBUM_ART, albumArt);
				db.update("albums", row, "_id = ?", new String[] { Long.toString(albumId) });
			}
			song.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
			song.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
			song.put(MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.keyFor(song.getAsString(MediaStore.Audio.Media.TITLE)));
			long songId = db.insertOrThrow("audio_meta", null, song);

			long genreId = -1;
			if (genre != null && genre.length() > 0) {
				genreId = idOf(db, "genres", "name = ?", new String[] { genre });
				if (genreId < 0) {
					ContentValues row = new ContentValues();
					row.put(MediaStore.Audio.Genres.NAME, genre);
					genreId = db.insertOrThrow("genres", null, row);
				}
				ContentValues row = new ContentValues();
				row.put(MediaStore.Audio.Genres.Members.AUDIO_ID, songId);
				row.put(MediaStore.Audio.Genres.Members.GENRE_ID, genreId);
				db.insertOrThrow("audio_genres_map", null, row);
			}
			db.setTransactionSuccessful();

			notify("audio/media");
			notify("audio/albums");
			notify("audio/artists");
			notify("audio/artists/" + artistId + "/albums");
			if (genreId >= 0) {
				notify("audio/genres");
				notify("audio/genres/" + genreId + "/members");
			}
			return ContentUris.withAppendedId(uri, songId);
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		switch (match(uri)) {
		case PLAYLISTS:
			count = deletePlaylists(db, selection, selectionArgs);
			break;
		case PLAYLIST_ID:
			count = deletePlaylists(db, "_id = ?", new String[] { uri.getLastPathSegment() });
			break;
		case PLAYLIST_MEMBERS:
		case PLAYLIST_MEMBER_ID:
			String where = "playlist_id = ?";
			List<String> args = new ArrayList<String>();
			args.add(uri.getPathSegments().get(3));
			if (match(uri) == PLAYLIST_MEMBER_ID) {
				where += " AND _id = ?";
				args.add(uri.getLastPathSegment());
			}
			if (selection != null) {
				where += " AND (" + selection + ")";
			}
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
			count = db.delete("audio_playlists_map", where, args.toArray(new String[0]));
			notify("audio/playlists/" + uri.getPathSegments().get(3) + "/members");
			break;
		// Songs and genres cannot be deleted here, whereas the platform provider also deletes rows
		// of audio/media on request.
		default:
			throw new UnsupportedOperationException("Cannot delete from " + uri);
		}
		notify("audio/playlists");
		return count;
	}

	/** Deletes the playlists the selection names, with their members. */
	private int deletePlaylists(SQLiteDatabase db, String selection, String[] selectionArgs) {
		List<Long> ids = new ArrayList<Long>();
		Cursor c = db.query("playlists", new String[] { "_id" }, selection, selectionArgs, null, null, null);
		while (c.moveToNext()) {
			ids.add(c.getLong(0));
		}
		c.close();
		for (long id : ids) {
			String[] arg = new String[] { Long.toString(id) };
			db.delete("audio_playlists_map", "playlist_id = ?", arg);
			db.delete("playlists", "_id = ?", arg);
			notify("audio/playlists/" + id + "/members");
		}
		return ids.size();
	}

	/** The cover of album #: the image file its songs were scanned with, else none. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (match(uri) != ALBUMART) {
			throw new FileNotFoundException("No file at " + uri);
		}
		Cursor c = helper.getReadableDatabase().query("albums", new String[] { MediaStore.Audio.Albums.ALBUM_ART },
				"_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		if (path == null) {
			throw new FileNotFoundException("No album art for " + uri);
		}
		// The platform provider also extracts a cover embedded in the song files when no image was
		// given; here only the path stored at insert is opened.
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, whereas the platform provider answers MIME types for these URIs, such
		// as vnd.android.cursor.dir/audio for audio/media.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws here, whereas the platform provider updates song and playlist rows;
		// for example, Playlists.Members.moveItem relies on an update of a members URI.
		throw new UnsupportedOperationException("Cannot update " + uri);
	}

	private static int match(Uri uri) {
		return MATCHER.match(uri);
	}

	private static String nameOrUnknown(String name) {
		return name == null || name.length() == 0 ? MediaStore.UNKNOWN_STRING : name;
	}

	private static long idOf(SQLiteDatabase db, String table, String where, String[] whereArgs) {
		Cursor c = db.query(table, new String[] { "_id" }, where, whereArgs, null, null, null);
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}

	private void notify(String path) {
		getContext().getContentResolver().notifyChange(Uri.parse("content://" + MediaStore.AUTHORITY + "/external/" + path), null);
	}
}
