/*
 * Owns three audio effects tied to one player's session and two persisted switches that drive
 * them. The constructor reads the switches. attach releases any earlier effects, creates new ones
 * at priority 0 on the player's session, then applies the switches. The setters persist at once
 * but reach the live effects only on the next apply. The strength getters and equalizer setters do
 * nothing, or return 0, when an effect is absent.
 */
package com.zendanor.denonaudio.audiofx;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.preference.PreferenceManager;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.mediaplayer.FFmpegPlayer;

/**
 * The platform virtualizer, bass boost and equalizer on one player's audio session. The two
 * switches (all effects, bass boost) are kept in the default preferences and reach the effects on
 * apply(). An effect the host cannot create stays null and is left out.
 */
public class AudioEffects {
	private static final String TAG = "AudioEffects";
	private static final String KEY_ENABLED = "audiofx_enabled";
	private static final String KEY_BASSBOOST = "audiofx_bassboost";

	private final SharedPreferences prefs;
	private boolean effectEnabled;
	private boolean bassBoostEnabled;
	private Virtualizer virtualizer;
	private BassBoost bassBoost;
	private Equalizer equalizer;

	public AudioEffects(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// On a first run both switches start off.
		effectEnabled = prefs.getBoolean(KEY_ENABLED, false);
		bassBoostEnabled = prefs.getBoolean(KEY_BASSBOOST, false);
	}

	/**
	 * Creates the effects on the player's session, replacing any made for an earlier one.
	 */
	public void attach(FFmpegPlayer player) {
		// Releasing first stops a second attach from leaving the earlier effects bound to the old
		// session.
		release();
		int session = player.getAudioSessionId();
		try {
			// Each effect is created in its own try, so one unsupported effect does not stop the
			// others from being created.
			virtualizer = new Virtualizer(0, session);
		} catch (RuntimeException e) {
			AppLog.errorThrowable(TAG, "Virtualizer not available", e);
		}
		try {
			bassBoost = new BassBoost(0, session);
		} catch (RuntimeException e) {
			AppLog.errorThrowable(TAG, "BassBoost not available", e);
		}
		try {
			equalizer = new Equalizer(0, session);
		} catch (RuntimeException e) {
			AppLog.errorThrowable(TAG, "Equalizer not available", e);
		}
		// New effects start in their own default state, so apply brings them in line with the
		// stored switches.
		apply();
	}

	public void release() {
		if (virtualizer != null) {
			virtualizer.release();
			virtualizer = null;
		}
		if (bassBoost != null) {
			bassBoost.release();
			bassBoost = null;
		}
		if (equalizer != null) {
			equalizer.release();
			equalizer = null;
		}
	}

	public boolean isEffectEnabled() {
		return effectEnabled;
	}

	public void setEffectEnabled(boolean enabled) {
		effectEnabled = enabled;
		// commit writes synchronously. The live effects change only when apply is called next.
		prefs.edit().putBoolean(KEY_ENABLED, enabled).commit();
	}

	public boolean isBassBoostEnabled() {
		return bassBoostEnabled;
	}

	public void setBassBoostEnabled(boolean enabled) {
		bassBoostEnabled = enabled;
		prefs.edit().putBoolean(KEY_BASSBOOST, enabled).commit();
	}

	/**
	 * Switches the effects on or off as the two switches say. Bass boost runs only while the
	 * effects are on as well.
	 */
	public void apply() {
		if (virtualizer != null) {
			virtualizer.setEnabled(effectEnabled);
		}
		if (equalizer != null) {
			equalizer.setEnabled(effectEnabled);
		}
		if (bassBoost != null) {
			// With effects on and bass off, the virtualizer and equalizer run and bass boost stays
			// off. With effects off, all three are off whatever the bass switch says.
			bassBoost.setEnabled(effectEnabled && bassBoostEnabled);
		}
	}

	/**
	 * 0 without the effect, or when it cannot tell its strength.
	 */
	public short getVirtualizerStrength() {
		try {
			return virtualizer != null ? virtualizer.getRoundedStrength() : 0;
		} catch (RuntimeException e) {
			AppLog.errorThrowable(TAG, "Virtualizer strength not readable", e);
			return 0;
		}
	}

	/**
	 * 0 without the effect, or when it cannot tell its strength.
	 */
	public short getBassStrength() {
		try {
			return bassBoost != null ? bassBoost.getRoundedStrength() : 0;
		} catch (RuntimeException e) {
			AppLog.errorThrowable(TAG, "Bass boost strength not readable", e);
			return 0;
		}
	}

	/**
	 * Sets every equalizer band to the level (millibels), kept within the bands' range.
	 */
	public void setBandLevel(short level) {
		if (equalizer != null) {
			short[] range = equalizer.getBandLevelRange();
			// With a range of [-1500, 1500] and a level of 2000, every band is set to 1500.
			short clamped = (short) Math.max(range[0], Math.min(range[1], level));
			short bands = equalizer.getNumberOfBands();
			for (short band = 0; band < bands; band++) {
				equalizer.setBandLevel(band, clamped);
			}
		}
	}

	/**
	 * Applies one of the equalizer's presets (0 .. number of presets - 1).
	 */
	public void setPreset(short preset) {
		if (equalizer != null) {
			equalizer.usePreset(preset);
		}
	}
}
