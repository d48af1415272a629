/*
 * Runs the third tab of Home in the travel flavour. It registers two installed apps, switches to
 * the tab and holds the list load back, so an edit before the load can be tried. It then lets the
 * load run and checks the default rows. Next it edits the list in the choice dialog and checks the
 * saved preference string. Finally it taps rows to start an installed app and to reach the store
 * page of one that is not installed.
 */
package com.zendanor.denonaudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.denonaudio.host.InstalledApps;
import com.zendanor.denonaudio.tabs.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The travel tab (travel flavour only: run with -Dflavour=travel). */
@RunWith(RobolectricTestRunner.class)
public class TravelTabTest {

	@Test
	public void travelTabListsEditsLaunchesAndOffersTheStore() throws Exception {
		TestHost.install();
		// The returned component is what tapping this app's row must start.
		ComponentName kayak = InstalledApps.install("com.kayak.android", "KAYAK Flights");
		InstalledApps.install("org.citymaps.offline", "City Maps");
		Home home = (Home) AppStart.launch(true);
		List<Runnable> loading = new ArrayList<>();
		// Tasks are collected instead of run, so the list stays unloaded until they are run by
		// hand.
		ShadowPausedAsyncTask.overrideExecutor(loading::add); // the list loads only when let go
		// Index 2 is the travel tab, which only the travel flavour has.
		home.getTabHost().setCurrentTab(2);
		ShadowLooper.idleMainLooper();
		// Home's manager holds the tab's ActivityGroup, and that group's own manager holds
		// TravelActivity.
		TravelActivity travel = (TravelActivity) ((ActivityGroup) home.getLocalActivityManager().getCurrentActivity())
				.getLocalActivityManager().getCurrentActivity();
		// edit and OK before the list has loaded: nothing to save yet
		travel.findViewById(R.id.search_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The override is cleared before the held tasks run, so any task they start is not held
		// back too.
		ShadowPausedAsyncTask.overrideExecutor(null);
		loading.forEach(Runnable::run);
		// The load finishes off the main thread. This polls up to 10 s for the adapter, idling the
		// looper so the result is delivered.
		for (int i = 0; i < 200 && travel.getListView().getAdapter() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// the defaults, the installed one under its own label
		assertEquals(Arrays.asList("Expedia", "KAYAK Flights", "Travelocity"), rows(travel));

		// edit: drop Expedia, add City Maps
		travel.findViewById(R.id.search_button).performClick();
		AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ShadowLooper.idleMainLooper(); // laid out: the rows show their ticks
		List<String> offered = new ArrayList<>();
		// The offered labels are gathered so that a row can be picked by its label instead of a
		// fixed position.
		for (int i = 0; i < choose.getListView().getCount(); i++) {
			offered.add(String.valueOf(choose.getListView().getItemAtPosition(i)));
		}
		shadowOf(choose).clickOnItem(0);
		shadowOf(choose).clickOnItem(offered.indexOf("City Maps"));
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("KAYAK Flights", "Travelocity", "City Maps"), rows(travel));
		// The list is saved as package names, each followed by a semicolon, in list order: three
		// apps give three terminated entries.
		assertEquals("com.kayak.android;com.travelocity.android;org.citymaps.offline;",
				travel.getSharedPreferences("Denon_Travel_Settings", 0).getString("applist", null));

		// an installed app starts
		shadowOf(travel.getListView()).performItemClick(0);
		assertEquals(kayak, nextStarted().getComponent());

		// one not installed: its store page, on yes
		shadowOf(travel.getListView()).performItemClick(1);
		AlertDialog notInstalled = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Yes on the not-installed prompt starts a view intent for that app's store page.
		notInstalled.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.travelocity.android", store.getDataString());
	}

	private static Intent nextStarted() {
		return TestHost.nextStartedActivity();
	}

	/** The labels the list shows. */
	private static List<String> rows(TravelActivity travel) {
		ListView list = travel.getListView();
		ListAdapter adapter = list.getAdapter();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, and its label is
			// read from firstLine.
			labels.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.firstLine)).getText().toString());
		}
		return labels;
	}
}
