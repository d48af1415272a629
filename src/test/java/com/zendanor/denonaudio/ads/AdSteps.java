/*
 * Shared steps for the ad tests. It offers polling waits that idle the main looper every 50 ms for
 * up to 15 s, a check that the full-screen ad does not start within a span, and a user answering
 * the ad. Started activities are read from Robolectric's queue, and each read removes the intent,
 * so a step that waits for one start also consumes the others it passes. Home's pause and resume
 * go through the activity thread's instrumentation.
 */
package com.zendanor.denonaudio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.ImageView;

import com.zendanor.denonaudio.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the user of the ad tests does and waits for. */
final class AdSteps {

	private AdSteps() {
	}

	/** Waits (at most 15 s) until the app starts an activity of this type, and returns its intent. */
	static Intent waitForStart(Application app, Class<?> type) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Intent started;
			// Each round drains the whole queue, and intents of other activities are dropped.
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
					return started;
				}
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Reached after 300 rounds of 50 ms, about 15 s.
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	/** Lets the app run for this long and fails if it starts the full-screen ad meanwhile. */
	static void assertNoAdFor(Application app, long millis) throws InterruptedException {
		// The span is bounded by the clock rather than a round count, so it holds even when idling
		// the looper takes time.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			Intent started;
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				assertTrue("the ad came back", started.getComponent() == null
						|| !started.getComponent().getClassName().equals(AdvertisementView.class.getName()));
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 300 × 50 ms. The final assert reads the condition once more, so one that
		// turns true on the last round still passes.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Shows the ad the app started over Home (which pauses), taps its picture and checks the
	 * choices offered, picks one; the ad closes and Home comes back to the foreground.
	 */
	static Activity answer(Activity home, Intent adIntent, List<String> offered, String choice) throws InterruptedException {
		// Home is paused first, as it would be when the ad activity covers it.
		instrumentation().callActivityOnPause(home);
		Activity ad = Robolectric.buildActivity(AdvertisementView.class, adIntent).setup().get();
		ImageView image = ad.findViewById(R.id.fullsize_ad_imageview);
		// The picture is waited for before the tap, so the tap lands on a loaded image.
		waitFor(() -> image.getDrawable() != null);
		image.performClick();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		List<String> items = new ArrayList<>();
		for (CharSequence item : shadowOf(choices).getItems()) {
			items.add(item.toString());
		}
		assertEquals(offered, items);
		// A choice that is not offered would give -1 here, but the equality check above has
		// already failed in that case.
		shadowOf(choices).clickOnItem(items.indexOf(choice));
		ShadowLooper.idleMainLooper();
		assertTrue(ad.isFinishing());
		// Resuming Home brings it back to the front, where it checks again 5 s later.
		instrumentation().callActivityOnResume(home);
		return ad;
	}

	/** The user leaves the app and comes back to Home. */
	static void foreground(Activity home) {
		instrumentation().callActivityOnPause(home);
		instrumentation().callActivityOnResume(home);
	}

	private static Instrumentation instrumentation() {
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}
}
