/*
 * Sends the app's WAKELOCK broadcast to its own package and checks the wake lock the receiver
 * manages. Two on broadcasts followed by one off leave the lock released, so on requests are not
 * counted. A later on leaves the latest wake lock held, whether or not it is the same one.
 */
package com.zendanor.denonaudio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** The wake lock follows the app's WAKELOCK broadcast, which the manifest's receiver gets. */
@RunWith(RobolectricTestRunner.class)
public class WakeLockManagerTest {

	@Test
	public void wakeLockBroadcastTakesAndReleasesThePartialWakeLock() {
		send(true);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(lock);
		assertTrue(lock.isHeld());

		send(true);
		send(false);
		assertFalse(lock.isHeld());

		send(true);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private static void send(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage aims the broadcast at the app itself, and the idle delivers it to the
		// receiver before the test reads the lock.
		app.sendBroadcast(new Intent("com.zendanor.denonaudio.WAKELOCK").setPackage(app.getPackageName()).putExtra("on", on));
		ShadowLooper.idleMainLooper();
	}
}
