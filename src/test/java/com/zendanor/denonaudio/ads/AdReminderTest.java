package com.zendanor.denonaudio.ads;

import static com.zendanor.denonaudio.ads.AdSteps.answer;
import static com.zendanor.denonaudio.ads.AdSteps.assertNoAdFor;
import static com.zendanor.denonaudio.ads.AdSteps.foreground;
import static com.zendanor.denonaudio.ads.AdSteps.waitFor;
import static com.zendanor.denonaudio.ads.AdSteps.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.preference.PreferenceManager;

import com.zendanor.denonaudio.AppStart;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The full-screen campaign of the live file (a reminder every 3 days, "No thanks" from its
 * second showing on), with days two seconds long as the app's testers set them: the ad comes
 * back when Home is in front again after the interval, and no more once declined.
 */
@RunWith(RobolectricTestRunner.class)
public class AdReminderTest {

	@Test
	public void remindLaterBringsTheAdBackAfterItsIntervalAndNoThanksEndsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lengthOfDay", "2").commit();
		Activity home = AppStart.launch(true);

		answer(home, waitForStart(app, AdvertisementView.class), Arrays.asList("Tell me more", "Remind me later"),
				"Remind me later");
		// Home checks 5 s after it comes to the front: still within the 6 s
		assertNoAdFor(app, 6000);

		foreground(home);
		answer(home, waitForStart(app, AdvertisementView.class), Arrays.asList("Tell me more", "Remind me later", "No thanks"),
				"No thanks");
		Thread.sleep(6000);
		foreground(home);
		assertNoAdFor(app, 6000);

		// the phone locked, the ad server starts again: the campaigns stored earlier reach the schedule
		JSONArray keys = RecurringEvent.getInstance().campaignKeys;
		shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		Robolectric.buildService(AdvertisementServer.class).create();
		waitFor(() -> RecurringEvent.getInstance().campaignKeys != keys);
	}
}
