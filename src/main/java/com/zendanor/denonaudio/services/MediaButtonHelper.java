/*
 * Registers the given component with AudioManager as the media-button receiver, in one static call
 * passed straight through.
 */
package com.zendanor.denonaudio.services;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Makes the given receiver the one that gets the media buttons.
 */
public class MediaButtonHelper {

	public static void registerMediaButtonReceiver(AudioManager audioManager, ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}
}
