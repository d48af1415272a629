/*
 * Maps media-button key events to command strings. Each command is sent to the playback service as
 * a start-service intent with the musicservicecommand action and a "command" extra. An ordered
 * broadcast is then stopped from reaching other receivers.
 */
package com.zendanor.denonaudio.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zendanor.denonaudio.services.MediaPlaybackService;

/**
 * Turns media buttons (headset, Bluetooth, lock screen) into the playback service's commands. A
 * key acts once, when first pressed.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Up events and repeats from a held key return here, which limits one press to one
		// command.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
			return;
		}
		String command;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			command = "togglepause";
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			command = "play";
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			command = "pause";
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			command = "next";
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			command = "previous";
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			command = "stop";
			break;
		// Other keys return without aborting, so the broadcast still reaches other receivers.
		default:
			return;
		}
		Intent serviceIntent = new Intent(context, MediaPlaybackService.class);
		serviceIntent.setAction("com.zendanor.denonaudio.musicservicecommand");
		serviceIntent.putExtra("command", command);
		context.startService(serviceIntent);
		// abortBroadcast is only allowed on an ordered broadcast, hence the check.
		if (isOrderedBroadcast()) {
			abortBroadcast();
		}
	}
}
