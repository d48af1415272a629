/*
 * Hosts the music tab and starts the Music_main screen under the tag MusicActivity when it is
 * created. Home calls requestReload before it toggles tabs; the static flag then makes the next
 * onResume reset the activity ids and start Music_main again, and the flag clears itself.
 */
package com.zendanor.denonaudio.tabs;

import android.content.Intent;
import android.os.Bundle;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.musicactivities.Music_main;

public class MusicGroup1Activity extends TabGroupActivity {

	/**
	 * Static so that Home can set it without a reference to this activity; it is cleared as soon
	 * as it has been used.
	 */
	static boolean reloadOnResume = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		launchMusicMain();
	}

	@Override
	public void onStart() {
		super.onStart();

		AppLog.debug("MusicGroup1Activity", "ON START");
	}

	@Override
	public void onResume() {
		super.onResume();

		AppLog.debug("MusicGroup1Activity", "Onresume");

		if(reloadOnResume){
			reloadOnResume = false;
			launchMusicMain();
		}
	}

	public static void requestReload() {
		MusicGroup1Activity.reloadOnResume = true;
	}
	
	public void launchMusicMain() {
		resetActivityIds();
		Intent musicMainIntent = new Intent(MusicGroup1Activity.this, Music_main.class);
		// setFlags replaces any existing flags, and the two addFlags calls after it add to that
		// set.
		musicMainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		musicMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		musicMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startTab("MusicActivity", musicMainIntent); 
	}
}
