/*
 * Drives the hidden preference screen against a running Home and watches the campaign list that
 * the ad server caches in the default preferences. Turning the test URL on must bring in the test
 * campaigns once Home resumes. After the URL is turned off and a week of one-second days has
 * passed, a fresh Home start must fetch the live campaigns again. All waiting goes through
 * campaigns, which polls the cache while idling the main looper.
 */
package com.zendanor.denonaudio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.zendanor.denonaudio.tabs.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Predicate;

/**
 * The hidden developer preferences (opened by the "*warp" music search): the test ad URL and the
 * length of a day, as the ad server uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenPreferencesTest {

	/** A campaign only the test campaign file of the ad stand-in holds. */
	private static final String TEST_ONLY = "WinterSaleExpired";

	@Test
	public void testUrlAndDayLengthChangeWhatTheAdServerFetches() throws Exception {
		Home home = (Home) AppStart.launch(true);
		// Any cached list will do here. The first start fetches the live campaigns, which must
		// lack the test-only one.
		JSONObject live = campaigns(home, c -> c != null);
		assertTrue(live.toString(), !live.toString().contains(TEST_ONLY));

		Hidden_Preferences hidden = Robolectric.buildActivity(Hidden_Preferences.class,
				new Intent(home, Hidden_Preferences.class)).setup().get();
		// Item 1 opens the day-length dialog. Its text is set to 1 and confirmed with OK, so a day
		// lasts one second.
		shadowOf(hidden.getListView()).performItemClick(1); // length of a day, in seconds
		((EditTextPreference) hidden.findPreference("lengthOfDay")).getEditText().setText("1");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Item 0 toggles the test URL, and the idle lets the preference change reach the app.
		shadowOf(hidden.getListView()).performItemClick(0); // test URL on: the cached campaigns go
		ShadowLooper.idleMainLooper();

		// back on Home, the ad server starts again and takes the test campaigns
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pausing and resuming Home through the instrumentation makes it start the ad server
		// again, as coming back to the front would.
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnResume(home);
		JSONObject test = campaigns(home, c -> c != null && c.contains(TEST_ONLY));

		// test URL off; a week of one-second days later the next start fetches the live campaigns
		shadowOf(hidden.getListView()).performItemClick(0);
		// The cache date is in milliseconds, since it is compared with System.currentTimeMillis.
		// Seven one-second days are 7000 ms, plus 500 ms of margin, so a date of 1000 gives 8500.
		long weekLater = test.getLong("advertisement_cached_date_key") + 7 * 1000 + 500;
		// Math.max keeps the sleep at zero when the week has already passed.
		Thread.sleep(Math.max(0, weekLater - System.currentTimeMillis()));
		instrumentation.callActivityOnDestroy(home);
		Thread.sleep(1200); // Home stops the services from a thread of its own, after a second
		ShadowLooper.idleMainLooper();
		// A new Home on the same intent counts as the next start. Its refetch is read through the
		// old Home, whose default preferences are the same file.
		Robolectric.buildActivity(Home.class, home.getIntent()).setup();
		campaigns(home, c -> c != null && !c.contains(TEST_ONLY));
	}

	/** Waits until the cached campaign list fits, and returns it. */
	private static JSONObject campaigns(Home home, Predicate<String> fits) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		String cached = null;
		// Polls up to 200 × 50 ms = 10 s. The first test sees null, so each predicate must reject
		// null itself for the loop to run.
		for (int i = 0; i < 200 && !fits.test(cached); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			cached = prefs.getString("advertisement_campaigns_key", null);
		}
		// On a timeout, the message shows the last cached value, or null.
		assertTrue(String.valueOf(cached), fits.test(cached));
		return new JSONObject(cached);
	}
}
