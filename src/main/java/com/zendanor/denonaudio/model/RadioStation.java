/*
 * A plain mutable holder of four properties with getters and setters; a new instance has null or
 * zero fields. AudioTrack extends it, so a change here also changes artist rows.
 */
package com.zendanor.denonaudio.model;

import android.net.Uri;

/**
 * A MediaStore playlist as the playlist screen lists it: title = name, count = member count, id = playlist id, uri = artwork.
 */
public class RadioStation {

	private String title;
	private int count;
	private long id;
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

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
