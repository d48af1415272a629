/*
 * Checks that launching the app with a last known network location makes Home store the latitude,
 * longitude and country code in the default preferences. The location is planted on the shadowed
 * LocationManager before launch. The test then polls the preferences while idling the main looper,
 * because the country code arrives from a geocoding lookup after launch.
 */
package com.zendanor.denonaudio.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.zendanor.denonaudio.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Home records where the device is and, through the geocoding service, in which country. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Test
	public void homeRecordsTheLocationAndItsCountryCode() throws Exception {
		// the device knows where it is from the network provider (Berlin)
		Context app = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location berlin = new Location(LocationManager.NETWORK_PROVIDER);
		berlin.setLatitude(52.52);
		berlin.setLongitude(13.405);
		berlin.setTime(System.currentTimeMillis());
		// The provider is enabled as well as given a location, and both are set before launch so
		// that Home finds them on its first read.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, berlin);

		AppStart.launch(true);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Waits up to 200 × 50 ms, about ten seconds, for both keys, idling so that results posted
		// to the main thread get saved. If time runs out, the assertions below fail on the missing
		// values.
		for (int i = 0; i < 200 && !(prefs.contains("countryCode") && prefs.contains("location_lon")); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The coordinates are stored as strings with the same digits as were set.
		assertEquals("52.52", prefs.getString("location_lat", null));
		assertEquals("13.405", prefs.getString("location_lon", null));
		assertEquals("DE", prefs.getString("countryCode", null));
	}
}
