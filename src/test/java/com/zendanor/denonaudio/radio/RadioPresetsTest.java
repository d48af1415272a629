/*
 * Opens the presets row of the directory root, checks its two entries, then removes the first
 * through a long press and its confirmation dialog. The removal reloads the page, so the test
 * waits for a new page and then polls the texts shown until only the other preset is left.
 */
package com.zendanor.denonaudio.radio;

import static com.zendanor.denonaudio.radio.RadioScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.zendanor.denonaudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Job 5: the directory's presets, and removing one. */
@RunWith(RobolectricTestRunner.class)
public class RadioPresetsTest {

	@Test
	public void presetsRowListsThePresetsAndALongPressRemovesOneAfterConfirming() throws Exception {
		RadioTabActivity presets = open(openRadioTab(), "My Presets");
		assertEquals(Arrays.asList("Alpine Jazz FM", "City Desk"), texts(presets));

		ListView list = presets.getListView();
		int position = position(presets, "Alpine Jazz FM");
		// the adapter attaches the long-press listener as it draws a row in presets mode
		list.getAdapter().getView(position, null, list);
		// The listener is called directly, with no view, and with the position also given as the
		// row id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ShadowLooper.idleMainLooper();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirmation quotes the station's row text, in double quotes, between the two string
		// resources.
		assertEquals(presets.getString(R.string.radio_delete_p1) + " \"Alpine Jazz FM\" "
				+ presets.getString(R.string.radio_delete_p2), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the presets page reloads once for each id the row carries (station and show)
		waitForPage(presets);
		// shownTexts is null while a reloaded page has no adapter yet, so the poll carries on
		// across every reload until the last page lists only the remaining preset.
		waitUntil(() -> Arrays.asList("City Desk").equals(shownTexts()));
	}
}
