/*
 * Searches from the Radio root through the search dialog. A real query closes the dialog and opens
 * a results page under the search title, with stations and shows below their section rows. A blank
 * query closes the dialog and leaves the root page shown.
 */
package com.zendanor.denonaudio.radio;

import static com.zendanor.denonaudio.radio.RadioScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.widget.TextView;

import com.zendanor.denonaudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		// Section headings are rows as well, so they appear among the texts in list order.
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
		// No new page will come to wait for, so the test sleeps, idles once, then checks that the
		// group still shows the same root page.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertSame(root, shown());
	}

}
