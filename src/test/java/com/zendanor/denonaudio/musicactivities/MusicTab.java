/*
 * Drives the app's Music tab under Robolectric the way a user would. start() installs the test
 * host, inserts the library and launches the app, keeping Home and the group it shows. Every read
 * goes through screen(), the group's current activity, so it follows whatever screen the last tap,
 * back or search opened. Taps, clicks and keys first lay out Home's decor view, then idle the main
 * looper so posted work runs before the next assertion. waitUntil covers work that finishes later,
 * polling the looper and sleeping between checks.
 */
package com.zendanor.denonaudio.musicactivities;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.denonaudio.AppStart;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.TestHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The Music tab as a user reaches it: the app started with the test library, Home, the tab's
 * group and the screen it shows; rows read and tapped as they are drawn.
 */
public final class MusicTab {
	/**
	 * Home as launched: layout() and settle() measure and draw its window's decor view, and
	 * leaveAndReturn() drives its lifecycle.
	 */
	public final ActivityGroup home;
	/**
	 * The group Home shows when this object is built; it is not looked up again, so a later tab
	 * switch doesn't change it.
	 */
	public final ActivityGroup group;

	private MusicTab(ActivityGroup home) {
		this.home = home;
		this.group = (ActivityGroup) home.getLocalActivityManager().getCurrentActivity();
	}

	/** Installs the host, inserts the library as a media scanner would, and starts the app. */
	public static MusicTab start() throws Exception {
		TestHost.install();
		TestHost.insertLibrary(RuntimeEnvironment.getApplication().getContentResolver());
		// The library is in the content resolver before the app launches, and the launched
		// activity is cast to an ActivityGroup.
		return new MusicTab((ActivityGroup) AppStart.launch(true));
	}

	/** The screen the tab shows. */
	public Activity screen() {
		// Looked up on every call, so after a tap that opens another screen the helpers below act
		// on the new one.
		return group.getLocalActivityManager().getCurrentActivity();
	}

	public ListView list() {
		// Null if the screen has no view with this id; a view of another type makes the cast
		// throw.
		return (ListView) screen().findViewById(android.R.id.list);
	}

	/** Each row of the shown list as its visible texts joined by " / ". */
	public List<String> rows() {
		return rows(list());
	}

	/**
	 * Each row view is built afresh from the adapter with no convert view, so it reads the
	 * adapter's data, not the drawn children. Example: a row whose texts are "Evening" and "1"
	 * reads "Evening / 1".
	 */
	public static List<String> rows(ListView list) {
		Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// The null check sits in the loop condition, so a list without an adapter gives an empty
		// result before getCount() is called.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			AppStart.collectTexts(adapter.getView(i, null, list), texts);
			rows.add(String.join(" / ", texts));
		}
		return rows;
	}

	/** The position of the first row whose texts start with text. */
	private int row(String text) {
		// A prefix match: "Road" finds "Road Trip / 2", and when two rows share the prefix the
		// first one wins.
		List<String> rows = rows();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(text)) {
				return i;
			}
		}
		// fail() throws, so the -1 below is never returned; it is there only to satisfy the
		// compiler.
		fail("no row " + text + " in " + rows);
		return -1;
	}

	/** Taps the row that starts with text, as a finger would on the drawn list. */
	public void tap(String text) {
		tapRow(list(), row(text));
	}

	public void tapRow(ListView list, int position) {
		// The list is laid out first so the row's child view exists; the assertion fails when the
		// click is reported as unhandled.
		layout();
		assertTrue(shadowOf(list).performItemClick(position));
		ShadowLooper.idleMainLooper();
	}

	/** Long-presses the row that starts with text. */
	public void longPress(String text) {
		layout();
		ListView list = list();
		int position = row(text);
		// getChildAt takes a child index, not an adapter position, hence the subtraction. Example:
		// position 2 with first visible position 0 is child 2; the tall layout keeps every row of
		// a short list a child.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		// The listener is called directly rather than through a touch, so a list without a
		// long-click listener throws a NullPointerException here.
		list.getOnItemLongClickListener().onItemLongClick(list, child, position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	/** The back key, which the tab's group takes: the screen shown closes. */
	public void back() {
		// Both halves of the key press go to the group, as a real key would send them.
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** Another activity covers Home and closes again: Home pauses, stops, restarts and resumes. */
	public void leaveAndReturn() {
		// The calls run in the order a covered and then uncovered activity gets them; the single
		// idle at the end runs whatever any of them posted.
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnStop(home);
		instrumentation.callActivityOnRestart(home);
		instrumentation.callActivityOnStart(home);
		instrumentation.callActivityOnResume(home);
		ShadowLooper.idleMainLooper();
	}

	public void click(int viewId) {
		layout();
		// Throws a NullPointerException when the screen lacks the view, and fails the assertion
		// when no click listener took the click.
		assertTrue(screen().findViewById(viewId).performClick());
		ShadowLooper.idleMainLooper();
	}

	/** Types text into the search dialog of the screen shown and confirms it. */
	public void search(String text) {
		click(R.id.search_button);
		// The latest dialog is taken, so it must be the one the search button opened; its custom
		// view is expected to be the EditText itself.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The now-playing bar's artist and track lines. */
	public String nowPlaying() {
		// Example: artist Zephyr and track Lighthouse read "Zephyr / Lighthouse".
		return text(R.id.nowplaying_artist) + " / " + text(R.id.nowplaying_track);
	}

	public String text(int viewId) {
		return ((TextView) screen().findViewById(viewId)).getText().toString();
	}

	/** Lays the window out tall enough that every row of a short list is drawn. */
	public void layout() {
		View root = home.getWindow().getDecorView();
		// 480 by 3000 pixels, both exact. The height is far above a phone screen, so a short list
		// lays out every row as a child, which tapRow and longPress rely on.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 3000);
	}

	/** Lets animations run to their end: a second of frames, each laid out and drawn. */
	public void settle() {
		View root = home.getWindow().getDecorView();
		// One off-screen canvas of the window's size serves all frames.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 3000, Bitmap.Config.ARGB_8888));
		// 50 frames of 20 ms make the second; each frame lays out, draws, then moves the main
		// looper's clock on by 20 ms.
		for (int i = 0; i < 50; i++) {
			layout();
			root.draw(canvas);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Runs the main looper until the condition holds, for at most 10 s of background work. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 20 ms sleep give about 10 s. The condition is checked after each idle,
		// so work already posted counts on the first round, and the sleep lets other threads
		// progress.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
