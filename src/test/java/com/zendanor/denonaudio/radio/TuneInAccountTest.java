/*
 * Builds the account screen directly after launching the app and runs one scenario: a wrong
 * password, the right one, then a logout through the confirmation dialog. Each login fills the
 * dialog's two fields and presses OK. The answer comes later, so the test polls for the matching
 * toast before checking the stored user name, the title view and the button label. A null user
 * name marks the logged-out state.
 */
package com.zendanor.denonaudio.radio;

import static com.zendanor.denonaudio.radio.RadioScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendanor.denonaudio.AppStart;
import com.zendanor.denonaudio.PrefsActivity;
import com.zendanor.denonaudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the TuneIn account screen logs in (right and wrong credentials) and out. */
@RunWith(RobolectricTestRunner.class)
public class TuneInAccountTest {

	@Test
	public void accountScreenLogsInWithWrongThenRightCredentialsAndLogsOut() throws Exception {
		// The launch sets up the app before the account screen is built; its return value isn't
		// needed.
		AppStart.launch(true);
		TuneInAccountActivity account = Robolectric.buildActivity(TuneInAccountActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TuneInAccountActivity.class)).setup().get();
		Button button = account.findViewById(R.id.loginButton);
		TextView title = account.findViewById(R.id.settings_account_username_title);
		// Before any login the button offers to log in.
		assertEquals(account.getString(R.string.login), button.getText().toString());

		logIn(button, "listener", "wrong");
		waitUntil(() -> account.getString(R.string.settings_account_invalid).equals(ShadowToast.getTextOfLatestToast()));
		// A rejected login stores no user name, and the title keeps its plain text.
		assertNull(PrefsActivity.getUsername());
		assertEquals(account.getString(R.string.settings_account_username_title), title.getText().toString());

		logIn(button, "listener", "tune-in-42");
		waitUntil(() -> account.getString(R.string.loggedin).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("listener", PrefsActivity.getUsername());
		assertEquals(account.getString(R.string.settings_account_logged_in_text) + " listener", title.getText().toString());
		assertEquals(account.getString(R.string.logout), button.getText().toString());

		// With a user logged in, the same button opens a confirmation whose positive button logs
		// out.
		button.performClick();
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> account.getString(R.string.loggedout).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(PrefsActivity.getUsername());
		assertEquals(account.getString(R.string.login), button.getText().toString());
	}

	private static void logIn(Button button, String user, String password) {
		button.performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.settings_account_username_value)).setText(user);
		((EditText) dialog.findViewById(R.id.settings_account_password_value)).setText(password);
		// Both fields are filled before OK, so the click reads the user name and password just
		// typed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
