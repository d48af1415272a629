/*
 * Drives the Radio tab's options drawer through the shared RadioScreens steps. The settings entry
 * must ask for the About screen while the tab host keeps running, and the exit entry must then
 * finish that host.
 */
package com.zendanor.denonaudio.radio;

import static com.zendanor.denonaudio.radio.RadioScreens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendanor.denonaudio.AboutActivity;
import com.zendanor.denonaudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the Radio tab's options drawer. */
@RunWith(RobolectricTestRunner.class)
public class RadioDrawerTest {

	@Test
	public void settingsOpensAboutAndExitClosesTheApp() throws Exception {
		RadioTabActivity root = openRadioTab();

		drawer(root, R.string.settings);
		// startNext fails unless the last activity the app asked for is About, so the drawer tap
		// must have requested exactly that screen.
		startNext(AboutActivity.class);
		// home is the tab host that openRadioTab stored, so this checks the app as a whole and not
		// just the radio page.
		assertFalse(home.isFinishing());

		drawer(root, R.string.Exit_App);
		assertTrue(home.isFinishing());
	}
}
