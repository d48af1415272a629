/*
 * Copies title, album, artist, path and duration out of the cursor's current row at construction.
 * rank is set afterwards and alone decides the sort order, so entries with equal rank compare as
 * equal.
 */
package com.zendanor.denonaudio.model;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * A song read from one MediaStore row, ordered by its rank.
 */
public class SearchEntry implements Comparable<SearchEntry> {

	public final String title;
	public final String album;
	public final String artist;
	public final String path;
	public final long duration;
	public int rank;

	public SearchEntry(Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
		// the query must project all five columns.
		title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
		album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
		artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
		path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
		duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
	}

	@Override
	public int compareTo(SearchEntry other) {
		return Integer.compare(rank, other.rank);
	}
}
