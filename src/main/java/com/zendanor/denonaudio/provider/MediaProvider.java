/*
 * Serves one SQLite table of songs, keyed by MediaStore audio id, through a ContentProvider that
 * answers only whole-table queries and single-row updates. Each query first runs the caller's
 * selection against MediaStore and inserts any missing rows in one transaction. It then runs the
 * same selection on the local table, whose columns carry the same names. Updates address a row by
 * the id in the URI, and inserts and deletes are refused.
 */
package com.zendanor.denonaudio.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.zendanor.denonaudio.AppLog;

/**
 * The app's table of playable songs (MediaContract.UriColumns): one row per MediaStore audio id,
 * holding the song's MediaStore columns, the URI it is played from and its artwork. A query first
 * copies in the MediaStore songs it selects that the table lacks, so every library song can be
 * asked for by its audio id; values written later (read metadata, artwork) are kept. Queries see
 * the table as "audio", so "audio._id AS _id" works in a projection.
 */
public class MediaProvider extends ContentProvider {
	private static final String TAG = "MediaProvider";
	private static final String AUTHORITY = "com.zendanor.denonaudio.provider.Media";
	private static final String TABLE = "uris";
	/**
	 * Codes the matcher returns: URIS for the table path, URI_ID for the table path followed by a
	 * numeric id.
	 */
	private static final int URIS = 1;
	private static final int URI_ID = 2;

	/**
	 * Copied from MediaStore for each new row; the table has a column of the same name for each of
	 * them, so a cursor row maps straight into ContentValues.
	 */
	private static final String[] MEDIA_COLUMNS = new String[] { AudioColumns._ID, AudioColumns.ARTIST,
			AudioColumns.ALBUM, AudioColumns.TITLE, AudioColumns.DATA, AudioColumns.MIME_TYPE, AudioColumns.ARTIST_ID,
			AudioColumns.ALBUM_ID, AudioColumns.IS_PODCAST, AudioColumns.BOOKMARK, AudioColumns.DURATION };

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(AUTHORITY, TABLE, URIS);
		// The "#" wildcard matches only a numeric segment, so parseId in update always gets a
		// number.
		matcher.addURI(AUTHORITY, TABLE + "/#", URI_ID);
	}

	private DatabaseHelper helper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "media.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is the INTEGER PRIMARY KEY, which lets CONFLICT_IGNORE skip songs already
			// present; uri and artwork are the only columns not taken from MediaStore.
			db.execSQL("CREATE TABLE " + TABLE + " (" + AudioColumns._ID + " INTEGER PRIMARY KEY, "
					+ AudioColumns.ARTIST + " TEXT, " + AudioColumns.ALBUM + " TEXT, " + AudioColumns.TITLE + " TEXT, "
					+ AudioColumns.DATA + " TEXT, " + AudioColumns.MIME_TYPE + " TEXT, " + AudioColumns.ARTIST_ID
					+ " INTEGER, " + AudioColumns.ALBUM_ID + " INTEGER, " + AudioColumns.IS_PODCAST + " INTEGER, "
					+ AudioColumns.BOOKMARK + " INTEGER, " + AudioColumns.DURATION + " INTEGER, uri TEXT, artwork BLOB)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The service queries the whole table with a selection.
		if (matcher.match(uri) != URIS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The database is opened writable because the copy below inserts rows before the read.
		SQLiteDatabase db = helper.getWritableDatabase();
		// Because the copy runs first, a song that MediaStore has and the table lacks is returned
		// by this same call.
		copyFromMediaStore(db, selection, selectionArgs);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE + " AS audio");
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// The cursor observes the table URI with descendants included, so the notification update
		// sends for a row URI reaches it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Adds the MediaStore songs the selection picks that are not in the table yet. The selection
	 * names MediaStore columns; one that names only this table's own columns finds nothing there.
	 */
	private void copyFromMediaStore(SQLiteDatabase db, String selection, String[] selectionArgs) {
		Cursor media;
		try {
			// A query that MediaStore rejects throws a RuntimeException; it is logged and the copy
			// is skipped, and the local query still runs.
			media = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					MEDIA_COLUMNS, selection, selectionArgs, null);
		} catch (RuntimeException e) {
			AppLog.debug(TAG, "No MediaStore songs for " + selection + ": " + e);
			return;
		}
		if (media == null) {
			return;
		}
		try {
			// One transaction for all inserts avoids a commit per row, and no partial copy is
			// committed if the loop throws.
			db.beginTransaction();
			try {
				while (media.moveToNext()) {
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(media, values);
					long id = media.getLong(media.getColumnIndexOrThrow(AudioColumns._ID));
					// Example: audio id 42 gets EXTERNAL_CONTENT_URI with "/42" appended as its
					// uri.
					values.put("uri", ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
							.toString());
					// CONFLICT_IGNORE leaves an existing row with the same _id untouched, so
					// metadata and artwork written earlier survive later queries.
					db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
				}
				// Without this mark, endTransaction rolls the inserts back, which is what happens
				// when the loop throws.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			media.close();
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The service updates one song's row.
		if (matcher.match(uri) != URI_ID) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Example: uris/7 with a null selection becomes "_id=?" with args ["7"]; a caller's
		// selection is ANDed with the id, and its args come first.
		selection = DatabaseUtils.concatenateWhere(selection, AudioColumns._ID + "=?");
		selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { String.valueOf(ContentUris.parseId(uri)) });
		int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		// Observers are notified only when a row changed, so an update for an id not yet copied
		// sends nothing.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (matcher.match(uri)) {
		case URIS:
			// The directory and item types follow the vnd.android.cursor convention and are built
			// from the authority and the table name.
			return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
		case URI_ID:
			return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + TABLE;
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Rows come from MediaStore: " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Rows come from MediaStore: " + uri);
	}
}
