/*
 * Saves equalizer bands, effect values and presets through TabGroupActivity's static SQLite calls.
 * It then clears MusicPlayScreen's in-memory fields and the dbHelper to act like a new process,
 * and checks that syncing and resuming a TabGroupActivity bring everything back.
 * waitForStartupSync runs first because the application's own start-up sync works on the same
 * state on another thread and could race with the values set here.
 */
package com.zendanor.denonaudio.tabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The equalizer's bands and presets, kept in SQLite by TabGroupActivity, across a restart. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerStateTest {

	@Test
	public void bandsAndPresetsSurviveARestart() throws Exception {
		waitForStartupSync();
		// Eleven values: the first is the preamp and the last band10, as the preset checks below
		// show (44 and 62), which is why nBands is expected to be 10.
		int[] bands = { 44, 60, 58, 55, 50, 47, 45, 50, 53, 57, 62 };
		MusicPlayScreen.eqPanel10 = bands.clone();
		// The second effect value, 30, is what the preset's bassboost reads back later.
		MusicPlayScreen.audioFxArray = new int[] { 20, 30 };
		TabGroupActivity.syncSettingsToDb();
		assertTrue(TabGroupActivity.insertPreset("Club Night") > 0);
		assertTrue(TabGroupActivity.insertPreset("Scratch") > 0);
		assertTrue(TabGroupActivity.deletePreset("Scratch"));
		// Flat, a built-in preset (user_preset 0 below), is not removed and the call returns
		// false.
		assertFalse(TabGroupActivity.deletePreset("Flat"));

		// a new process: nothing in memory; the application syncs, then a tab group resumes
		MusicPlayScreen.eqPanel10 = null;
		MusicPlayScreen.audioFxArray = new int[2];
		MusicPlayScreen.nBands = 0;
		// With dbHelper cleared, the next sync must open the database again, as a new process
		// would.
		TabGroupActivity.dbHelper = null;
		TabGroupActivity.syncSettingsToDb();
		Robolectric.buildActivity(TabGroupActivity.class).setup();

		// Only the database can supply the bands now, because eqPanel10 was null and nBands 0
		// before the activity ran.
		assertArrayEquals(bands, MusicPlayScreen.eqPanel10);
		assertEquals(10, MusicPlayScreen.nBands);
		Map<String, Map<String, String>> presets = new HashMap<>();
		for (HashMap<String, String> preset : TabGroupActivity.getPresetMaps()) {
			presets.put(preset.get("name"), preset);
		}
		// Sorting the names through a TreeSet makes the check independent of the order
		// getPresetMaps returns, and it also shows that Scratch is gone.
		assertEquals(List.of("Club Night", "Flat"), new ArrayList<>(new java.util.TreeSet<>(presets.keySet())));
		Map<String, String> club = presets.get("Club Night");
		assertEquals("1", club.get("user_preset"));
		assertEquals("44", club.get("preamp"));
		assertEquals("62", club.get("band10"));
		assertEquals("30", club.get("bassboost"));
		assertEquals("0", presets.get("Flat").get("user_preset"));
	}

	/** The application syncs the equalizer state on a thread of its own at start: let it finish. */
	private static void waitForStartupSync() throws InterruptedException {
		// Waits up to 200 × 50 ms = 10 s.
		for (int i = 0; i < 200; i++) {
			boolean running = false;
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : thread.getValue()) {
					// Any thread with a frame in a nested or anonymous class of DENONApplication
					// (a name with $) counts as the sync still running.
					running |= frame.getClassName().startsWith("com.zendanor.denonaudio.DENONApplication$");
				}
			}
			// Both conditions are needed: dbHelper being set keeps the wait from ending before the
			// start-up thread has even begun.
			if (!running && TabGroupActivity.dbHelper != null) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the start's equalizer sync did not finish");
	}
}
