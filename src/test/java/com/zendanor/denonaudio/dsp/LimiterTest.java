/*
 * Checks the application's shared Limiter in three ways: its start settings; that a buffer of half
 * quiet, half loud sine is brought under the threshold ceiling while the quiet half is left
 * untouched; and that setting a threshold on a new Limiter changes the shared one.
 */
package com.zendanor.denonaudio.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendanor.denonaudio.DENONApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The limiter the application sets up at start. */
@RunWith(RobolectricTestRunner.class)
public class LimiterTest {

	@Test
	public void limiterKeepsTheStartSettingsAndHoldsLoudSamplesUnderTheThreshold() {
		Limiter limiter = DENONApplication.getLimiter();
		assertEquals(-6.0, limiter.getThresh(), 0);
		assertEquals(1.0, limiter.getAttack(), 0);
		assertEquals(10.0, limiter.getRelease(), 0);

		// At a 44100 rate, 4410 samples are a tenth of a second of a 441 Hz sine, a period of
		// exactly 100 samples. The first 2205 samples have amplitude 4000 and the rest 30000.
		short[] samples = new short[4410];
		for (int i = 0; i < samples.length; i++) {
			int amplitude = i < 2205 ? 4000 : 30000;
			samples[i] = (short) (amplitude * Math.sin(2 * Math.PI * 441 * i / 44100.0));
		}
		short[] quiet = java.util.Arrays.copyOf(samples, 2205);
		limiter.process(samples.length, samples);

		// The ceiling is -6 dB of full scale: 32767 × 10^(-0.3) ≈ 32767 × 0.5012 ≈ 16422. The loud
		// half (30000) must be cut, while the quiet half (4000) stays below it.
		int ceiling = (int) Math.round(32767 * Math.pow(10, -6 / 20.0));
		int loudest = 0;
		for (int i = 0; i < samples.length; i++) {
			assertTrue("sample " + i, Math.abs(samples[i]) <= ceiling);
			if (i < 2205) {
				assertEquals("quiet sample " + i, quiet[i], samples[i]);
			}
			loudest = Math.max(loudest, Math.abs(samples[i]));
		}
		// A peak above half the ceiling, about 8211, shows the loud half was limited rather than
		// silenced.
		assertTrue(loudest > ceiling / 2);

		// a second limiter object drives the same native limiter
		new Limiter().setThresh(-12.0);
		assertEquals(-12.0, limiter.getThresh(), 0);
	}
}
