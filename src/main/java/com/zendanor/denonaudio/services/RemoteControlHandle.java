/*
 * Wraps a RemoteControlClient built from a media-button PendingIntent and forwards transport
 * flags, playback state and metadata to it. MetadataEditor wraps the client's own editor, and its
 * puts reach the client only when apply() runs.
 */
package com.zendanor.denonaudio.services;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The service's lock-screen and media-button client, over android.media.RemoteControlClient.
 */
public class RemoteControlHandle {

	private final RemoteControlClient client;

	public RemoteControlHandle(PendingIntent mediaButtonIntent) {
		client = new RemoteControlClient(mediaButtonIntent);
	}

	/**
	 * Package-private, so only code in this package reaches the wrapped client.
	 */
	RemoteControlClient getClient() {
		return client;
	}

	public void setTransportControlFlags(int flags) {
		client.setTransportControlFlags(flags);
	}

	public void setPlaybackState(int state) {
		client.setPlaybackState(state);
	}

	/**
	 * With startEmpty true the edit starts from blank metadata. With false it keeps the values
	 * already set and changes only the keys that are put.
	 */
	public MetadataEditor editMetadata(boolean startEmpty) {
		return new MetadataEditor(client.editMetadata(startEmpty));
	}

	/**
	 * Collects metadata for the client; apply() hands it over.
	 */
	public class MetadataEditor {
		private final RemoteControlClient.MetadataEditor editor;

		MetadataEditor(RemoteControlClient.MetadataEditor editor) {
			this.editor = editor;
		}

		public void putString(int key, String value) {
			editor.putString(key, value);
		}

		public void putLong(int key, long value) {
			editor.putLong(key, value);
		}

		public void putBitmap(int key, Bitmap bitmap) {
			editor.putBitmap(key, bitmap);
		}

		public void apply() {
			editor.apply();
		}
	}
}
