/*
 * Shows a hidden settings screen and listens for changes to the app's default shared preferences.
 * When "enable_test_url" becomes true, it removes the cached "advertisement_campaigns_key" entry.
 * If the network check passes, it also stops the AdvertisementServer service. The listener is
 * registered in onCreate, so it only reacts while this screen has been created.
 */
package com.zendanor.denonaudio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.zendanor.denonaudio.ads.AdvertisementServer;
import com.zendanor.denonaudio.utils.MediaUtils;

/**
 * Hidden developer preferences. Turning on the test URL clears the cached ad campaigns and stops
 * the advertisement service.
 */
public class Hidden_Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.hidden_preferences);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		// Every key change in the default preferences arrives here, not only the hidden one.
		settings.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		SharedPreferences.Editor editor = prefs.edit();

		AppLog.error("Hidden_Preferences", "PREFS CHANGE PREFS: " + prefs);
		AppLog.error("Hidden_Preferences", "PREFS CHANGE KEY: " + key);

		// Only switching the test URL on does anything; switching it off or changing any other key
		// just logs.
		if ((key.equalsIgnoreCase("enable_test_url")) && (prefs.getBoolean("enable_test_url", false) == true)) {
			AppLog.debug("Hidden_Preferences", "Detected hidden preference change Test URL for Ads.");
			AppLog.error("Hidden_Preferences", "Using test URL for Ad testing...");

			// The remove is staged only when the key exists, so an empty cache needs no write.
			if (prefs.contains("advertisement_campaigns_key")) {
				editor.remove("advertisement_campaigns_key");
				editor.commit();
				editor.apply();
			}

			// Any exception from the network check or stopService is logged and swallowed, so the
			// preference change itself always stands.
			try {
				if (MediaUtils.isNetworkConnected()) {
					stopService(new Intent(ContextHolder.getAppContext(), AdvertisementServer.class));
				}
			} catch (Exception e) {
				AppLog.error("Hidden_Preferences", "OOOOOPPPSSS! --> " + e);
			}
		}
	}
}
