/*
 * Shared steps for the radio tests that drive the app as a user would: launch it, switch the tab
 * host to the Radio tab and find the page shown inside that tab's activity group. Pages load their
 * lists after they start, so most steps idle the main looper and then poll with waitUntil until a
 * new page with an adapter is shown. home holds the tab host of the last launch and shown reads
 * it, so openRadioTab must run before any other step in a test.
 */
package com.zendanor.denonaudio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zendanor.denonaudio.AppStart;
import com.zendanor.denonaudio.IndexedText;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.TestHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The steps the radio job tests share: the Radio tab as a user reaches it, and its pages. */
final class RadioScreens {

	/**
	 * Set by openRadioTab and read by shown and showRadioTab; it stays null until a test calls
	 * openRadioTab.
	 */
	static TabActivity home;

	private RadioScreens() {
	}

	/** Starts the app, opens the Radio tab and waits for its first page. */
	static RadioTabActivity openRadioTab() throws Exception {
		// The launch must return the tab host; any other activity fails the cast here.
		home = (TabActivity) AppStart.launch(true);
		return showRadioTab();
	}

	/** Opens the Radio tab of the started app and waits for its first page. */
	static RadioTabActivity showRadioTab() throws Exception {
		// Index 1 selects the Radio tab; idling lets the tab create its activity group before the
		// wait starts.
		home.getTabHost().setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		// With null as the previous page, any radio page whose list has an adapter is accepted.
		return waitForPage(null);
	}

	/** The screen the Radio tab's group shows. */
	static Activity shown() {
		// The tab host's current activity is the Radio tab's group, and the group's own current
		// activity is the page, hence two lookups.
		ActivityGroup group = (ActivityGroup) home.getLocalActivityManager().getCurrentActivity();
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Waits until the Radio tab shows a page other than {@code previous} with its list loaded. */
	static RadioTabActivity waitForPage(Activity previous) throws Exception {
		// shown is read afresh on each poll because the group swaps pages; an adapter on the list
		// marks the page as loaded.
		waitUntil(() -> shown() != previous && shown() instanceof RadioTabActivity
				&& ((RadioTabActivity) shown()).getListView().getAdapter() != null);
		return (RadioTabActivity) shown();
	}

	/** The rows of a page as the list holds them. */
	@SuppressWarnings("unchecked")
	static List<HashMap<String, String>> rows(RadioTabActivity page) {
		ListAdapter adapter = page.getListView().getAdapter();
		List<HashMap<String, String>> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Unchecked cast: the page's rows are taken to be string maps with keys such as text
			// and URL.
			rows.add((HashMap<String, String>) adapter.getItem(i));
		}
		return rows;
	}

	static List<String> texts(RadioTabActivity page) {
		List<String> texts = new ArrayList<>();
		for (HashMap<String, String> row : rows(page)) {
			// A row without a text key adds null, so positions still line up with the adapter.
			texts.add(row.get("text"));
		}
		return texts;
	}

	/** The texts of the page shown, or null while none is loaded. */
	static List<String> shownTexts() {
		Activity page = shown();
		boolean loaded = page instanceof RadioTabActivity && ((RadioTabActivity) page).getListView().getAdapter() != null;
		return loaded ? texts((RadioTabActivity) page) : null;
	}

	static int position(RadioTabActivity page, String text) {
		int position = texts(page).indexOf(text);
		// indexOf gives the first match only; a missing text fails with the page's texts in the
		// message.
		assertTrue(text + " in " + texts(page), position >= 0);
		return position;
	}

	/** Taps the row with this text, as a user does. */
	static void tap(RadioTabActivity page, String text) {
		ListView list = page.getListView();
		// performItemClick reaches the list's item click listener as a tap would; idling then runs
		// what the handler posted.
		shadowOf(list).performItemClick(position(page, text));
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row with this text and waits for the page it opens. */
	static RadioTabActivity open(RadioTabActivity page, String text) throws Exception {
		tap(page, text);
		// Passing the tapped page makes the wait skip it until the group shows the page it opened.
		return waitForPage(page);
	}

	/** Taps the search button, types the query and taps OK; returns the dialog. */
	static AlertDialog search(RadioTabActivity page, String query) {
		page.findViewById(R.id.search_button).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's view is taken to be the text field itself, and casting fails on any other
		// view.
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText(query);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	/** Taps an entry of the radio page's options drawer. */
	static void drawer(RadioTabActivity page, int textId) {
		ListView drawer = page.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// Entries are matched on the string resource's text, so every entry with that text is
			// clicked.
			if (((IndexedText) drawer.getAdapter().getItem(i)).text.equals(page.getString(textId))) {
				shadowOf(drawer).performItemClick(i);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Starts the activity the app asked for last, as the system would. */
	static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
		Intent next = TestHost.nextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// setup runs the new activity through create, start and resume with the intent the app
		// built.
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Runs the main looper until the condition holds; fails after 30 seconds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 600 polls with a 50 ms sleep make the 30 seconds; the looper is idled before each check
		// so posted results arrive.
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
