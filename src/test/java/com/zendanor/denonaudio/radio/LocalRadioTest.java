/*
 * Opens the Radio tab's Local Radio page in two cases. With a stored location, it must list the
 * nearby stations in order and show no toast. With the coarse location permission denied, it must
 * toast the denial and still open.
 */
package com.zendanor.denonaudio.radio;

import static com.zendanor.denonaudio.radio.RadioScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TabActivity;

import com.zendanor.denonaudio.AppStart;
import com.zendanor.denonaudio.PrefsActivity;
import com.zendanor.denonaudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 2: local radio from the stored location. */
@RunWith(RobolectricTestRunner.class)
public class LocalRadioTest {

	@Test
	public void localRadioListsTheStationsNearTheStoredLocationNearestFirst() throws Exception {
		// Sets the shared home field from RadioScreens by launching the app before any radio
		// screen opens.
		home = (TabActivity) AppStart.launch(true);
		// Munich, as Home stores what the location service reports
		PrefsActivity.saveLatitude(48.14);
		PrefsActivity.saveLongitude(11.58);
		// Waits until both saved values read back before the tab is opened.
		waitUntil(() -> PrefsActivity.getLatitude() == 48.14 && PrefsActivity.getLongitude() == 11.58);

		RadioTabActivity local = open(showRadioTab(), "Local Radio");

		assertEquals(Arrays.asList("Alpine Jazz FM", "Vienna Classical"), texts(local));
		// No toast here; only the permission case toasts.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void withoutTheLocationPermissionLocalRadioToastsAndStillOpens() throws Exception {
		RadioTabActivity root = openRadioTab();
		// The permission is denied after the root opened, so only opening Local Radio meets the
		// denial.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

		RadioTabActivity local = open(root, "Local Radio");

		assertEquals(root.getString(R.string.user_permissions_read_gps_denied), ShadowToast.getTextOfLatestToast());
		// The page still opens: its navigation label names it.
		assertEquals("Local Radio", ((android.widget.TextView) local.findViewById(R.id.navigation)).getText().toString());
	}
}
