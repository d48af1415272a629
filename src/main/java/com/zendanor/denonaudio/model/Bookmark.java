package com.zendanor.denonaudio.model;

import android.net.Uri;

/**
 * A genre as the genre list carries it: title = name, type = artist count, position = genre id,
 * uri = artwork.
 */
public class Bookmark {

	private String title;
	private int type;
	private int position;
	private Uri uri;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
