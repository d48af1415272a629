/*
 * One test opens the settings hub from the Music drawer, checks its version line and the
 * preference summary built from stored values, then presses each remaining button and checks the
 * screen it opens. Robolectric records started activities instead of running them, so each intent
 * is taken with nextStarted and the activity built by hand.
 */
package com.zendanor.denonaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.denonaudio.ads.WebViewActivity;
import com.zendanor.denonaudio.bluetooth.BluetoothSettings;
import com.zendanor.denonaudio.radio.RadioPrefsActivity;
import com.zendanor.denonaudio.tabs.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The about / settings hub, opened from the Music tab's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void drawerSettingsOpensTheHubWithLabelsAndItsScreens() throws Exception {
		Home home = (Home) AppStart.launch(true);
		// what the radio settings and the account login leave behind
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("formatList", "2")
				.putString("bitrateList", "4").putBoolean("LoginStatus", true).commit();

		// Home's current tab is an ActivityGroup whose own current activity is the Music screen
		// that holds the drawer list.
		ActivityGroup group = (ActivityGroup) home.getLocalActivityManager().getCurrentActivity();
		Activity music = group.getLocalActivityManager().getCurrentActivity();
		// Drawer row 1 is the one that opens the hub; idling the looper lets the click's work run
		// before the intent is read.
		shadowOf((ListView) music.findViewById(R.id.left_drawer)).performItemClick(1);
		ShadowLooper.idleMainLooper();
		Intent aboutIntent = nextStarted();
		assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();

		assertEquals("Version: " + about.getString(R.string.versionName), text(about, R.id.aboutversion));
		about.findViewById(R.id.btnGetPreferences).performClick();
		String details = text(about, R.id.txtPrefs);
		// Passing details as the message shows the whole summary whenever an expected line is
		// missing.
		assertTrue(details, details.contains(about.getString(R.string.tunein_login_status) + ": "
				+ about.getString(R.string.loggedin)));
		assertTrue(details, details.contains(about.getString(R.string.station_format) + ": "
				+ about.getString(R.string.mp3_only)));
		assertTrue(details, details.contains(about.getString(R.string.station_bitrate) + ": "
				+ about.getString(R.string.bit64high)));

		about.findViewById(R.id.btnBuyHeadphones).performClick();
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals(about.getString(R.string.AD_DROID_URL_MUSIC_MANIAC),
				shadowOf((WebView) page.findViewById(R.id.webview_page)).getLastLoadedUrl());

		about.findViewById(R.id.btnPrefs).performClick();
		opens(RadioPrefsActivity.class);
		about.findViewById(R.id.btnBlueToothSettings).performClick();
		opens(BluetoothSettings.class);
	}

	/**
	 * Checks that the next started intent names this activity, builds it, and expects it not to
	 * have finished itself during setup.
	 */
	private static void opens(Class<? extends Activity> type) {
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(type, intent).setup().get();
		assertFalse(shown.isFinishing());
	}

	private static Intent nextStarted() {
		return TestHost.nextStartedActivity();
	}

	/**
	 * Assumes the view with this id is a TextView; another type fails with ClassCastException and
	 * a missing id with NullPointerException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
