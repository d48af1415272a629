/*
 * Reaches the radio settings the way a user does, through the drawer, About and its settings
 * button, and runs one scenario through the account preference, the help dialog and the reset
 * button. Preferences are clicked by calling their click listener directly. Login answers arrive
 * later, so they are awaited by polling the latest toast. Login state and stored values are read
 * back through PrefsActivity's static getters.
 */
package com.zendanor.denonaudio.radio;

import static com.zendanor.denonaudio.radio.RadioScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.zendanor.denonaudio.AboutActivity;
import com.zendanor.denonaudio.PrefsActivity;
import com.zendanor.denonaudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the radio settings (About, then radio settings): account, defaults and help. */
@RunWith(RobolectricTestRunner.class)
public class RadioSettingsTest {

	@Test
	public void logInWithWrongThenRightCredentialsLogOutResetAndHelp() throws Exception {
		RadioPrefsActivity settings = openRadioSettings();
		// The same preference logs in and, once a user is logged in, logs out after a
		// confirmation.
		Preference login = settings.findPreference("loginbutton");

		((EditTextPreference) settings.findPreference("username")).setText("listener");
		((EditTextPreference) settings.findPreference("password")).setText("wrong");
		click(login);
		waitForToast(settings.getString(R.string.settings_account_invalid));
		assertFalse(PrefsActivity.getLoginStatus());
		// A rejected login leaves the status false and the title at the login text.
		assertEquals(settings.getString(R.string.login_to_tunein), login.getTitle().toString());

		((EditTextPreference) settings.findPreference("password")).setText("tune-in-42");
		click(login);
		waitForToast(settings.getString(R.string.loggedin));
		assertTrue(PrefsActivity.getLoginStatus());
		// Once logged in, the summary is the logged-in text, a space and the user name.
		assertEquals(settings.getString(R.string.settings_account_logged_in_text) + " listener", login.getSummary().toString());

		// With a user logged in, the click opens a confirmation whose positive button logs out.
		click(login);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(settings.getString(R.string.loggedout));
		assertFalse(PrefsActivity.getLoginStatus());
		assertEquals(settings.getString(R.string.login_to_tunein), login.getTitle().toString());
		// the settings screen keeps the credentials for the next login
		assertEquals("listener", PrefsActivity.getUsername());

		// a password holding & and + is sent as typed
		((EditTextPreference) settings.findPreference("username")).setText("marina");
		((EditTextPreference) settings.findPreference("password")).setText("sol&mar+9");
		click(login);
		// The latest toast is the logout one at this point, so this wait only passes on a new
		// logged-in toast.
		waitForToast(settings.getString(R.string.loggedin));
		assertTrue(PrefsActivity.getLoginStatus());

		click(settings.findPreference("infobutton"));
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		// The help dialog shows the help string as its message, and its positive button closes it.
		assertEquals(settings.getString(R.string.help_info_message), shadowOf(help).getMessage().toString());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(help.isShowing());

		((ListPreference) settings.findPreference("formatList")).setValue("2");
		((ListPreference) settings.findPreference("bitrateList")).setValue("3");
		// The values set just above should be overwritten by the reset: the format codes become
		// mp3,aac and the bitrate label becomes empty.
		click(settings.findPreference("defaultbutton"));
		assertEquals("mp3,aac", PrefsActivity.getFormatCodes());
		assertEquals("", PrefsActivity.getBitrateLabel());
		// Nothing is awaited here, so the reset, its toast and the screen closing all happen
		// within the click.
		assertEquals(settings.getString(R.string.reset), ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
	}

	/** From the Radio tab's drawer: Settings opens About, whose settings button opens the radio settings. */
	static RadioPrefsActivity openRadioSettings() throws Exception {
		drawer(openRadioTab(), R.string.settings);
		// The first startNext builds About from the drawer's intent; About's settings button asks
		// for the radio settings, which the second startNext builds.
		startNext(AboutActivity.class).get().findViewById(R.id.btnPrefs).performClick();
		return startNext(RadioPrefsActivity.class).get();
	}

	static void click(Preference preference) {
		// The click goes straight to the listener the screen set, bypassing the preference
		// framework, and idling runs what it posted.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		ShadowLooper.idleMainLooper();
	}

	static void waitForToast(String text) throws InterruptedException {
		// Only the most recent toast is compared; earlier toasts don't count.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
