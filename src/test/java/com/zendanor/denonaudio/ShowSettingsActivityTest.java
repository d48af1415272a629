/*
 * Stores location settings over the defaults that the first run wrote, then opens
 * ShowSettingsActivity directly, presses its button and checks the readout for one line per
 * setting. Each expected line must stand between newlines, so a match inside a longer line does
 * not pass.
 */
package com.zendanor.denonaudio;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The readout of the stored settings; nothing in the app opens it, so it is started by its class. */
@RunWith(RobolectricTestRunner.class)
public class ShowSettingsActivityTest {

	@Test
	public void showSettingsListsWhatTheAppStored() throws Exception {
		AppStart.launch(true); // the first run stores the Bluetooth defaults
		// commit writes synchronously, so these values are stored before the readout is built from
		// them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("location_lat", "52.52").putString("location_lon", "13.405")
				.putBoolean("enable_location", false).commit();

		ShowSettingsActivity readout = Robolectric.buildActivity(ShowSettingsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowSettingsActivity.class)).setup().get();
		readout.findViewById(R.id.btnGetPreferences).performClick();

		String shown = ((TextView) readout.findViewById(R.id.settings_text_view)).getText().toString();
		for (String line : new String[] { "Enable Location? false", "Lat: 52.52", "Long: 13.405",
				"Enable Bluetooth? true", "Bluetooth Mode: 1" }) {
			// When a line is missing, the failure message is the whole readout.
			assertTrue(shown, shown.contains("\n" + line + "\n"));
		}
	}
}
