package com.zendanor.denonaudio.model;

import android.net.Uri;

/**
 * A MediaStore playlist as the playlist screen lists it: title = name, type = member count, duration = playlist id, uri = artwork.
 */
public class RadioStation {

	private String title;
	private int type;
	private long duration;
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

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
