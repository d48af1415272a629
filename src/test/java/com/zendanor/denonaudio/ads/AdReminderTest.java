/*
 * Plays the reminder cycle of the full-screen ad with two-second days. The test answers Remind me
 * later and checks that no ad shows within six seconds. It brings Home to the front for the second
 * showing, answers No thanks and checks that the ad stays away. It also checks that repeated
 * foregrounding leaves at most one new pending prompt thread. Last, restarting the ad server while
 * the keyguard restricts input must replace the schedule's campaign keys.
 */
package com.zendanor.denonaudio.ads;

import static com.zendanor.denonaudio.ads.AdSteps.answer;
import static com.zendanor.denonaudio.ads.AdSteps.assertNoAdFor;
import static com.zendanor.denonaudio.ads.AdSteps.foreground;
import static com.zendanor.denonaudio.ads.AdSteps.waitFor;
import static com.zendanor.denonaudio.ads.AdSteps.waitForStart;
import static org.junit.Assert.assertTrue;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		// The day length is stored before launch, so the app reads the two-second day from the
		// start.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lengthOfDay", "2").commit();
		// Prompt threads that are already alive are recorded, so that only the ones this test
		// starts are counted.
		List<Thread> earlier = promptThreads();
		Activity home = AppStart.launch(true);

		answer(home, waitForStart(app, AdvertisementView.class), Arrays.asList("Tell me more", "Remind me later"),
				"Remind me later");
		// Home checks 5 s after it comes to the front: still within the 6 s
		assertNoAdFor(app, 6000);

		foreground(home);
		answer(home, waitForStart(app, AdvertisementView.class), Arrays.asList("Tell me more", "Remind me later", "No thanks"),
				"No thanks");
		// Six seconds are three two-second days, one reminder interval, so the ad would be due
		// again had No thanks not ended it.
		Thread.sleep(6000);
		foreground(home);
		assertNoAdFor(app, 6000);
		// of the threads that wait to prompt after Home came to the front, the last one is left
		assertTrue(promptThreads().stream().filter(t -> !earlier.contains(t)).count() <= 1);

		// the phone locked, the ad server starts again: the campaigns stored earlier reach the schedule
		JSONArray keys = RecurringEvent.getInstance().campaignKeys;
		shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		Robolectric.buildService(AdvertisementServer.class).create();
		// The keys are compared by identity, so the wait ends once the schedule holds a different
		// array than before the restart.
		waitFor(() -> RecurringEvent.getInstance().campaignKeys != keys);
	}

	private static List<Thread> promptThreads() {
		List<Thread> threads = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A thread of an anonymous or local Thread subclass reports the method its class was
			// declared in, and those from promptAfterDelay are the waiting prompts.
			Method started = t.getClass().getEnclosingMethod();
			if (started != null && started.getName().equals("promptAfterDelay")) {
				threads.add(t);
			}
		}
		return threads;
	}
}
