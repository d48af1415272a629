package com.zendanor.denonaudio.model;

import android.net.Uri;

/**
 * An artist as the artist list carries it: title = name, type = album count, duration = artist id, uri = artwork.
 */
public class AudioTrack {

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
