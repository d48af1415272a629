/*
 * A plain mutable holder with four properties and no validation; a new instance has a null title
 * and uri and a zero count and id. Its id is an int, where RadioStation's is a long.
 */
package com.zendanor.denonaudio.model;

import android.net.Uri;

/**
 * A genre as the genre list carries it: title = name, count = artist count, id = genre id,
 * uri = artwork.
 */
public class Bookmark {

	private String title;
	private int count;
	private int id;
	private Uri uri;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
