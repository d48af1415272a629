/*
 * Each test brings the rating prompt up, presses one of its buttons, then checks whether later
 * launches bring it back. Launches rebuild Home from the intent the first launch used; days pass
 * by moving back the first-launch date stored in the apprater preferences, which also hold the
 * launch count.
 */
package com.zendanor.denonaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendanor.denonaudio.tabs.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rate-this-app prompt Home brings up after enough launches and days. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms; the L keeps this product, and days * DAY_MS, in long
	 * arithmetic.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * Set by promptAfterFiveLaunchesAndThreeDays, so launch needs that to have run earlier in the
	 * same test.
	 */
	private Intent homeIntent;

	@Test
	public void afterFiveLaunchesAndThreeDaysRateOpensTheStorePageOnce() throws Exception {
		Dialog prompt = promptAfterFiveLaunchesAndThreeDays();

		button(prompt, R.string.app_rater_rate).performClick();
		Intent store = TestHost.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()), store.getData());
		assertFalse(prompt.isShowing());
		// Thirty days and one more launch are far past both limits, so a prompt there would mean
		// Rate had not ended it.
		daysPass(30);
		launches(1); // the launches were counted long ago
	}

	@Test
	public void rateOnADeviceWithNoStoreAppClosesThePromptForGood() throws Exception {
		Dialog prompt = promptAfterFiveLaunchesAndThreeDays();

		// With checking on, starting an intent that nothing resolves throws
		// ActivityNotFoundException; the prompt must still close, and checking is turned off again
		// afterwards.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing handles market:
		button(prompt, R.string.app_rater_rate).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertFalse(prompt.isShowing());
		daysPass(30);
		launches(1);
	}

	@Test
	public void remindLaterCountsLaunchesAndDaysAgainFromNow() throws Exception {
		Dialog prompt = promptAfterFiveLaunchesAndThreeDays();

		long clicked = System.currentTimeMillis();
		button(prompt, R.string.app_rater_remind).performClick();
		assertFalse(prompt.isShowing());
		assertEquals(0, raterPrefs().getLong("launch_count", -1));
		assertTrue(raterPrefs().getLong("date_firstlaunch", 0) >= clicked);
		// With the count back at 0 and three days passed, the next four launches bring nothing and
		// the fifth brings the prompt back.
		daysPass(3);
		launches(4);
		assertTrue(launch().isShowing());
	}

	@Test
	public void noThanksStopsThePromptForGood() throws Exception {
		Dialog prompt = promptAfterFiveLaunchesAndThreeDays();

		button(prompt, R.string.app_rater_nothanks).performClick();
		assertFalse(prompt.isShowing());
		daysPass(30);
		launches(1); // the launches were counted long ago
	}

	/** Five launches on the first day bring no prompt; the first launch three days on does. */
	private Dialog promptAfterFiveLaunchesAndThreeDays() throws Exception {
		// This is launch one; four more make five, still without a prompt on the same day, and the
		// sixth, three days on, shows it.
		homeIntent = AppStart.launch(true).getIntent();
		launches(4);
		daysPass(3);
		Dialog prompt = launch();
		assertTrue(prompt.isShowing());
		return prompt;
	}

	/** The clock the app reads can't be moved here: the first-launch date it stored moves back instead. */
	private static void daysPass(int days) {
		SharedPreferences prefs = raterPrefs();
		// Example: daysPass(3) subtracts 259,200,000 ms from the stored date; a date never stored
		// is read as 0 and goes negative.
		prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - days * DAY_MS).commit();
	}

	private static SharedPreferences raterPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
	}

	/** Launches bringing no prompt. */
	private void launches(int count) {
		for (int i = 0; i < count; i++) {
			assertEquals(null, launch());
		}
	}

	/** Starts Home again as the launcher would, and returns the rating prompt it brings up, if any. */
	private Dialog launch() {
		// Comparing with the dialog that was latest before this launch keeps an older prompt from
		// being taken as new.
		Dialog before = ShadowDialog.getLatestDialog();
		// A fresh copy of the intent each time, so one launch's changes to it cannot carry into
		// the next.
		Robolectric.buildActivity(Home.class, new Intent(homeIntent)).setup();
		ShadowLooper.idleMainLooper();
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest == before || latest == null || !latest.isShowing() ? null : latest;
	}

	private static Button button(Dialog dialog, int label) {
		String text = dialog.getContext().getString(label);
		// Searches only the direct children of the content frame's first child; buttons nested
		// deeper are not found.
		ViewGroup column = (ViewGroup) dialog.findViewById(android.R.id.content);
		return find((ViewGroup) column.getChildAt(0), text);
	}

	private static Button find(ViewGroup group, String prefix) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// startsWith lets the label match a button whose text goes on past it.
			if (child instanceof Button && ((Button) child).getText().toString().startsWith(prefix)) {
				return (Button) child;
			}
		}
		throw new AssertionError("no button " + prefix);
	}
}
