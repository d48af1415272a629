/*
 * Seeds the country code DE before launch, waits until the Germany campaign is stored and checks
 * that only the launch campaign is marked excluded, not the banner. It then lets the app run six
 * seconds, past Home's check, and fails if the full-screen ad starts in that time.
 */
package com.zendanor.denonaudio.ads;

import static com.zendanor.denonaudio.ads.AdSteps.assertNoAdFor;
import static com.zendanor.denonaudio.ads.AdSteps.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zendanor.denonaudio.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live campaign file on a device found in Germany: the roadshow there replaces the launch ad. */
@RunWith(RobolectricTestRunner.class)
public class AdCountryTest {

	@Test
	public void countryCampaignIsKeptAndTheCampaignItExcludesStaysAway() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// the country Home's location lookup recorded
		prefs.edit().putString("countryCode", "DE").commit();
		AppStart.launch(true);

		waitFor(() -> prefs.contains("GermanyRoadshow"));
		// Campaign records are JSON strings stored under their names. A missing record reads as
		// {}, and so as not excluded.
		assertTrue(new JSONObject(prefs.getString("HeadphonesLaunch", "{}")).optBoolean("RecurringEventCampaignIsExcluded"));
		assertFalse(new JSONObject(prefs.getString("HeadphonesBanner", "{}")).optBoolean("RecurringEventCampaignIsExcluded"));
		// past Home's check 5 s after it came to the front
		assertNoAdFor(app, 6000);
	}
}
