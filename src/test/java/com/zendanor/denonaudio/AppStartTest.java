/*
 * Starts the app through AppStart.launch and checks where it lands. With storage granted it
 * reaches Home, which carries the tabs of the build's flavour. With storage refused, an explaining
 * dialog appears, and both of its buttons finish the splash. On a Slovenian device, it checks the
 * locale the app stores. The flavour is read from the app name at run time, so one test body
 * serves every build.
 */
package com.zendanor.denonaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zendanor.denonaudio.tabs.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start, for the flavour the build picked (.ci/run builds each). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherLeadsToHomeWithTheFlavoursTabs() throws Exception {
		// Passing true grants storage, so the start runs through to Home and returns that
		// activity.
		Activity home = AppStart.launch(true);

		assertTrue(home instanceof Home);
		TabWidget tabs = ((Home) home).getTabWidget();
		String appName = home.getString(R.string.app_name);
		// The travel flavour is told by its app name matching the travel string: travel expects 3
		// tabs, and any other flavour expects 2.
		boolean travel = appName.equals(home.getString(R.string.travel));
		assertEquals(travel ? 3 : 2, tabs.getTabCount());
		assertEquals("Music", label(tabs, 0));
		assertEquals("Radio", label(tabs, 1));
		if (travel) {
			assertEquals(home.getString(R.string.tab_travel), label(tabs, 2));
		}
	}

	@Test
	public void refusedStorageExplainsAndBothButtonsCloseSplash() throws Exception {
		// Each pass starts a fresh splash, because a click finishes the one before it. Both
		// buttons are tried in turn.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			Activity splash = AppStart.launch(false);
			AlertDialog explain = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(splash.getString(R.string.settings), explain.getButton(DialogInterface.BUTTON_POSITIVE).getText());
			assertEquals(splash.getString(R.string.no_permission_dismiss),
					explain.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

			explain.getButton(button).performClick();
			// The click's work is posted to the main looper. Idling it runs the finish and any
			// startActivity before the checks read them.
			ShadowLooper.idleMainLooper();

			assertTrue(splash.isFinishing());
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (button == DialogInterface.BUTTON_POSITIVE) {
				assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
			} else {
				// The negative button starts nothing, so the queue of started activities is empty.
				assertEquals(null, next);
			}
		}
	}

	@Test
	@Config(qualifiers = "sl-rSI")
	public void aDeviceInSlovenianSavesTheSlovenianLocale() throws Exception {
		AppStart.launch(true);
		// The locale is saved off the main thread. This polls up to 200 × 50 ms = 10 s while the
		// value still reads en-US.
		for (int i = 0; i < 200 && PrefsActivity.getLocale().equals("&locale=en-US"); i++) {
			Thread.sleep(50);
		}
		assertEquals("&locale=sl-SI", PrefsActivity.getLocale());
	}

	private static String label(TabWidget tabs, int index) {
		// Each tab indicator is a custom view whose label sits in tabsText.
		return ((TextView) tabs.getChildTabViewAt(index).findViewById(R.id.tabsText)).getText().toString();
	}
}
