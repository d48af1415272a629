/*
 * A read-only view over a Bundle of track metadata. Each getter returns what the Bundle holds
 * under the key, or null when the key is absent.
 */
package com.zendanor.denonaudio.mediaplayer;

import android.os.Bundle;

/**
 * Metadata read from a track: strings under "title", "album", "artist" and "duration"
 * (milliseconds, as text), the cover image bytes under "artwork".
 */
public class Metadata {

	private final Bundle values;

	public Metadata(Bundle values) {
		this.values = values;
	}

	public String getString(String key) {
		return values.getString(key);
	}

	public byte[] getByteArray(String key) {
		return values.getByteArray(key);
	}
}
