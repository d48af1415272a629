/*
 * A preference screen built from the bluetoothprefs XML resource; the framework stores each
 * preference's value.
 */
package com.zendanor.denonaudio.bluetooth;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zendanor.denonaudio.R;

/**
 * The Bluetooth settings screen (media buttons on or off, part or full time).
 */
public class BluetoothSettings extends PreferenceActivity {

	/**
	 * The suppression covers addPreferencesFromResource, which is deprecated on
	 * PreferenceActivity.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.bluetoothprefs);
	}
}
