package com.zendanor.denonaudio.radio;

import static com.zendanor.denonaudio.radio.RadioScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.zendanor.denonaudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Job 3: searching the directory from the search button. */
@RunWith(RobolectricTestRunner.class)
public class RadioSearchTest {

	@Test
	public void searchDialogSendsTheQueryAndListsTheMatches() throws Exception {
		RadioTabActivity root = openRadioTab();

		AlertDialog dialog = search(root, "jazz");

		RadioTabActivity results = waitForPage(root);
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("Stations", "Alpine Jazz FM", "Hudson Jazz Lounge", "Shows", "Morning Jazz Hour"),
				texts(results));
		assertEquals(root.getString(R.string.radio_search),
				((TextView) results.findViewById(R.id.navigation)).getText().toString());
	}

	@Test
	public void blankQueryClosesTheDialogWithoutSearching() throws Exception {
		RadioTabActivity root = openRadioTab();

		AlertDialog dialog = search(root, "   ");

		assertFalse(dialog.isShowing());
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertSame(root, shown());
	}

	/** Taps the search button, types the query and taps OK; returns the dialog. */
	private static AlertDialog search(RadioTabActivity page, String query) {
		page.findViewById(R.id.search_button).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText(query);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}
}
