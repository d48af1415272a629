/*
 * Static helpers that register the client held by a RemoteControlHandle with the given
 * AudioManager, and remove it again.
 */
package com.zendanor.denonaudio.services;

import android.media.AudioManager;

/**
 * Registers the service's remote control client with the audio manager.
 */
public class AudioFocusHelper {

	public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlHandle handle) {
		audioManager.registerRemoteControlClient(handle.getClient());
	}

	/**
	 * Removes whatever client the handle returns at this moment, so it undoes
	 * registerRemoteControlClient only while the handle still returns that client.
	 */
	public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlHandle handle) {
		audioManager.unregisterRemoteControlClient(handle.getClient());
	}
}
