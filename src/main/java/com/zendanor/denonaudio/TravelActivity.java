/*
 * A list screen of user-chosen apps to launch, seeded with three built-in travel apps. onCreate
 * wires the views and side drawer, then LoadAppsTask collects non-system installed apps into
 * allPackages and allLabels off the UI thread. The task also restores a semicolon-terminated
 * package list from the "Denon_Travel_Settings" preferences, marks selectedApps, and finally binds
 * selectedPackages to the list. The search button opens a multi-choice dialog over allLabels
 * backed by selectedApps; its OK button rewrites the saved list and rebinds the rows. Tapping a
 * row launches that package or offers its store page, and Back toggles the drawer.
 */
package com.zendanor.denonaudio;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.denonaudio.adapters.IconArrayAdapter;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.tabs.Home;
import com.zendanor.denonaudio.tabs.TabGroupActivity;

import java.util.Arrays;
import java.util.List;

public class TravelActivity extends ListActivity {
	/**
	 * Parallel to allPackages and allLabels: index i is true when allPackages[i] is in the saved
	 * list. The multi-choice dialog writes each tick back into this array, which is how
	 * saveAppSelection sees the user's edits.
	 */
	protected boolean[] selectedApps; 

	ListView appListView;
	ImageView nowPlayingCover;
	TextView nowPlayingArtist;
	TextView nowPlayingTrack;
	ImageButton searchButton;
	Nowplayingbar nowPlayingBar;

	/**
	 * allPackages and allLabels hold the three defaults at indexes 0 to 2, followed by the
	 * non-system apps in the order the package manager listed them.
	 */
	String[] allPackages;
	String[] allLabels;
	String[] installedLabels;
	String[] installedPackages;
	String[] launchableNames;
	String[] installedClassNames;
	/**
	 * The packages the list shows, in row order. onListItemClick and the install prompt index it
	 * by row position.
	 */
	String[] selectedPackages;
	/**
	 * The row last tapped, kept so the install prompt's Yes handler can build the store link for
	 * it.
	 */
	int clickedIndex;

	/**
	 * Compared against installed app labels in loadInstalledApps; defaultTitles holds the same
	 * names for display.
	 */
	String[] defaultLabels = {
			"Expedia",
			"Kayak",
			"Travelocity"
	};

	String[] defaultPackages = {
			"com.expedia.bookings",
			"com.kayak.android",
			"com.travelocity.android"
	};
	
	String[] defaultTitles = {
			"Expedia",
			"Kayak",
			"Travelocity"
	};

	/**
	 * defaultPackageIds, defaultTitles and defaultIcons are parallel, so index i in each describes
	 * the same app. The adapter relies on this for its fallback row.
	 */
	String[] defaultPackageIds = {
			"com.expedia.bookings",
			"com.kayak.android",
			"com.travelocity.android"
	};
	
	Drawable[] nonSystemIcons;
	int[] launchableSlots;
	int[] installedFlags;
	Drawable[] launchableIcons;
	Drawable[] installedIcons;
	String savedList; 
	Button gotoplayer;

	int[] defaultIcons = {
			R.drawable.expedia,
			R.drawable.kayak_hdpi,
			R.drawable.travelocity_hdpi
	};

	/**
	 * Sized to the three defaults and filled by label match in loadInstalledApps. A slot stays
	 * null when no listed label matches.
	 */
	String[] defaultResolvedPackages = new String[3];
	Drawable[] defaultResolvedIcons = new Drawable[3];
	AppListAdapter adapter;
	private ProgressDialog loadingDialog;
	/**
	 * Set false before loading and true when it ends; the delayed loading dialog checks it so the
	 * dialog never appears if loading took under 750 ms.
	 */
	boolean dataLoaded;
	Handler handler;

	private DrawerLayout drawerLayout;
	private ListView drawerList;

	@Override
	public boolean onSearchRequested() {
		return true;
	}

	/**
	 * Starts empty so that restoreAppList can append the defaults to it on first run.
	 */
	public TravelActivity() {
		savedList = "";
	}
	
	/**
	 * Created on first use and then reused by later onStart calls.
	 */
	private Nowplayingbar getNowPlayingBar()
	{
		if (nowPlayingBar == null) {
			nowPlayingBar = new Nowplayingbar();
		}
		return nowPlayingBar;
	}

	@Override
	public void onStart() {
		super.onStart();

		getNowPlayingBar().attach(this);

		TextView titleTextView = (TextView) findViewById(R.id.navigation);
		titleTextView.setText(getString(R.string.home));

		// searchButton is assigned in initViews, which onCreate calls, so it is set before onStart runs.
		searchButton.setImageResource(R.drawable.icon_edit);
	}

	private void initViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// drawerList fill layout and add list drawer items
		drawerList = (ListView) findViewById(R.id.left_drawer);


		// The order must match handleDrawerItem: position 0 exits, 1 opens AboutActivity, and 2
		// only closes the drawer.
		IndexedText[] lessOptions = new IndexedText[3];
		lessOptions[0] = new IndexedText(R.drawable.options_icon_exit,
				getResources().getString(R.string.Exit_App));
		lessOptions[1] = new IndexedText(R.drawable.options_icon_settings,
				getResources().getString(R.string.settings));
		lessOptions[2] = new IndexedText(0,
				getResources().getString(R.string.cancel));

		IconArrayAdapter adapter = new IconArrayAdapter(this,
				R.layout.listview_item_row, lessOptions);

		drawerList.setAdapter(adapter);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		ImageView image = (ImageView) findViewById(R.id.image);

		// Same three-way brand comparison as the splash screen; with no match, the layout's own
		// background stays.
		if (getString(R.string.app_name).equals(
				getString(R.string.audio))) {
			image.setBackgroundResource(R.drawable.actionbar_background_mm);
		} else if (getString(R.string.app_name).equals(
				getString(R.string.travel))) {
			image.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
		} else if (getString(R.string.app_name).equals(
				getString(R.string.club))) {
			image.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
		}

		searchButton = (ImageButton) findViewById(R.id.search_button);
		nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
		nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
		nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
		gotoplayer = (Button) findViewById(R.id.gotoplayer_button);
		gotoplayer.setOnClickListener(new GoToPlayerClickListener());
		searchButton.setOnClickListener(new SearchClickListener());

		appListView = (ListView) findViewById(android.R.id.list);
		appListView.setFastScrollEnabled(true);
		appListView.setCacheColorHint(Color.TRANSPARENT);
		// Takes an adapter kept across a configuration change. When nothing was retained this is
		// null, and onLoadFinished builds a new one.
		this.adapter = (AppListAdapter) getLastNonConfigurationInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listplaceholder);
		initViews();
		// Started after initViews because onLoadFinished binds to appListView, which initViews
		// assigns.
		new LoadAppsTask().execute();
	}
	
	/**
	 * Works when no dialog was ever shown or it is already gone; both the load completion and
	 * onDestroy call it.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
			} catch (NullPointerException e) {
				AppLog.error("TravelActivity", "Caught the null pointer!--> " + e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		log("**** ONDESTROY ****");
		// Dismisses a still-visible loading dialog so it is not left attached to a finished
		// activity.
		dismissLoadingDialog();
	}

	/**
	 * Builds allPackages and allLabels with the defaults at indexes 0 to 2, followed by every
	 * other non-system app. For example, 3 defaults and 40 non-system apps give arrays of length 43.
	 */
	public void loadInstalledApps() {
		// setSize counts entries with a non-null className and sizes only the launchable arrays.
		List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
		int setSize = 0;
		for (int i = 0; i < packages.size(); i++) {
			if (packages.get(i).className != null) {
				setSize++;
			}
		}

		// The installed arrays are sized to the full app count as an upper bound; only the first
		// nonSystemSize slots get filled.
		installedLabels = new String[packages.size()];
		installedPackages = new String[packages.size()];
		launchableNames = new String[setSize];
		launchableSlots = new int[setSize];
		launchableIcons = new Drawable[setSize];
		installedIcons = new Drawable[packages.size()];
		installedFlags = new int[packages.size()];
		installedClassNames = new String[packages.size()];

		int nonSystemSize = 0;

		List<ApplicationInfo> installedApps = getPackageManager().getInstalledApplications(0);
		for (int i = 0; i < installedApps.size(); i++) {
			// FLAG_SYSTEM is bit 0, so the masked value is 0 or 1, and this test keeps only
			// non-system apps; an installed default keeps its entry among the defaults.
			if ((installedApps.get(i).flags & ApplicationInfo.FLAG_SYSTEM) != 1
					&& !Arrays.asList(defaultPackageIds).contains(installedApps.get(i).packageName)) {
				installedPackages[nonSystemSize] = installedApps.get(i).packageName;
				CharSequence name = installedApps.get(i).loadLabel(getPackageManager());
				String title = name.toString();
				installedLabels[nonSystemSize] = title;
				installedIcons[nonSystemSize] = installedApps.get(i).loadIcon(getPackageManager());
				nonSystemSize++;
			}
		}

		// Example: 3 defaults and 40 matching apps give 43 slots, with apps at indexes 3 to 42.
		allPackages = new String[defaultPackageIds.length + nonSystemSize];
		allLabels = new String[defaultPackageIds.length + nonSystemSize];
		nonSystemIcons = new Drawable[nonSystemSize];


		for (int i = 0; i < nonSystemSize; i++) {
			allPackages[defaultPackageIds.length + i] = installedPackages[i];
			allLabels[defaultPackageIds.length + i] = installedLabels[i];
			nonSystemIcons[i] = installedIcons[i];
		}

		for (int i = 0; i < defaultPackageIds.length; i++) {
			allPackages[i] = defaultPackageIds[i];
			allLabels[i] = defaultTitles[i];
		}

		// remember package and icon of entries whose label matches a default app
		for (int i = 0, length = defaultLabels.length; i < length; i++) {
			for (int j = 0; j < nonSystemSize; j++) {
				if (allLabels[j].equals(defaultLabels[i])) {
					defaultResolvedPackages[i] = allPackages[j];
					defaultResolvedIcons[i] = nonSystemIcons[j];
				}
			}
		}

		// All entries start false; loadSavedSelection sets the saved ones to true, so it must run
		// after this.
		selectedApps = new boolean[allLabels.length];
	}

	/**
	 * Parses savedList, where each package name ends with ";". Example: "a;b;" splits into 2
	 * entries (split drops the trailing empty string); indexOf then cuts "a" from 0 to 1 and "b"
	 * from 2 to 3. A saved package absent from allPackages stays in selectedPackages but checks no
	 * box.
	 */
	public void loadSavedSelection() {
		int length = savedList.length();
		// an empty list holds no packages
		int entryCount = length == 0 ? 0 : savedList.split(";").length;
		selectedPackages = new String[entryCount];

		int startslot = 0;
		int endslot = 0;
		for (int j = 0; j < entryCount; j++) {
			endslot = savedList.indexOf(";", startslot);
			String packageholder = savedList.substring(startslot, endslot);
			selectedPackages[j] = packageholder;
			startslot = endslot + 1;
			for (int i = 0; i < allPackages.length; i++) {
				if (selectedPackages[j].equals(allPackages[i])) {
					selectedApps[i] = true;
				}
			}
		}

		// log discards its text, so these lines have no visible effect.
		log("savedPackageList = " + selectedPackages);

		for (int i = 0; i < selectedPackages.length; i++) {
			log("SavedPackage: " + selectedPackages[i].toString());
		}	
	}

	/**
	 * The text "null" marks a missing list. On first run it stores the three default ids, each
	 * followed by ";", commits them and returns false. An exception while parsing also returns
	 * false, so true means only that a stored list existed and was parsed.
	 */
	public boolean restoreAppList() {
		boolean listLoaded = true;
		SharedPreferences preferences = getSharedPreferences("Denon_Travel_Settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		try {
			String currentList = preferences.getString("applist", "null");
			if (currentList.equals("null")) {
				for (int i = 0; i < defaultPackageIds.length; i++) {
					savedList = savedList + defaultPackageIds[i] + ";";
				}
				editor.putString("applist", savedList);
				editor.commit();
				listLoaded = false;
			} else {
				savedList = currentList;
			}
			loadSavedSelection();
		} catch (Exception e) {
			listLoaded = false;
		}
		return listLoaded;
	}

	/**
	 * Rebuilds the selection in allPackages order rather than the previous saved order. It then
	 * stores it and installs a new adapter on the same list view that appListView refers to.
	 */
	public void saveAppSelection() {
		int quantity = 0;
		// A first pass counts the ticked entries so the array is sized exactly before the second
		// pass fills it.
		for (int i = 0; i < selectedApps.length; i++) {
			if (selectedApps[i])
				quantity++;
		}
		selectedPackages = new String[quantity];
		int selectedIndex = 0;
		for (int i = 0; i < allPackages.length; i++) {
			if (selectedApps[i]) {
				selectedPackages[selectedIndex] = allPackages[i];
				selectedIndex++;
			}
		}

		SharedPreferences preferences = getSharedPreferences("Denon_Travel_Settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Reset before rebuilding; without it, the new entries would be appended to the old list.
		savedList = "";
		for (int i = 0; i < selectedPackages.length; i++) {
			savedList = savedList + selectedPackages[i] + ";"; 
		}
		editor.putString("applist", savedList);
		editor.commit();

		AppListAdapter selectionAdapter = new AppListAdapter(ContextHolder.getAppContext(), R.layout.musiclistitem, selectedPackages);
		setListAdapter(selectionAdapter);
	}

	protected void logSelection() {
		for (int i = 0; i < allLabels.length; i++) {
			log(allLabels[i] + " selected: " + selectedApps[i]); 
		}
	}

	/**
	 * position indexes selectedPackages because the list is bound to that array.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		clickedIndex = position;
		String clickedPackage = selectedPackages[position];

		if (clickedPackage != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// A null launch intent, meaning the package is not installed or has no launcher
			// activity, leads to the install prompt.
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(clickedPackage);
			if (launchIntent != null) {
				startActivity(launchIntent);
			} else {
				showInstallPrompt();
			}
		} else
			showInstallPrompt();		
	}

	/**
	 * Uses getParent() as the dialog context, so this activity is expected to run inside a parent
	 * activity.
	 */
	public void showInstallPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

		builder.setMessage(getString(R.string.app_not_installed))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + selectedPackages[clickedIndex]));
				try {
					startActivity(marketIntent);
				} catch (Exception e) {}
			}
		})
		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Back never leaves this screen: it only opens or closes the drawer.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawers();
		} else {
			drawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * Execute items from main drawer
	 *
	 * @param position drawer item position
	 */
	private void handleDrawerItem(int position) {
		switch (position) {
			case 0:
				exitApp();
				break;
			// Returns right after closing the drawer and starting AboutActivity, so the shared
			// closeDrawer below is skipped for this case.
			case 1:
				drawerLayout.closeDrawer(drawerList);
				startActivity(new Intent(this, AboutActivity.class));
				return;
			case 2:
			default:
				break;
		}
		drawerLayout.closeDrawer(drawerList);
	}

	/**
	 * Left side menu item click listener.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			handleDrawerItem(position);
		}
	}

	/**
	 * Binds one package name per row. Label and icon come from the package manager; when the
	 * lookup throws, as for a package that is not installed, a default package falls back to its
	 * bundled title and icon. Other packages get no label or icon from this call.
	 */
	public class AppListAdapter extends ArrayAdapter<String> {
		String[] packageNames;

		public AppListAdapter(Context context, int textViewResourceId,
				String[] packages) {
			super(context, textViewResourceId, packages);
			this.packageNames = packages;
		}

		/**
		 * Inflates a row only when no recycled view is offered, and otherwise reuses the holder
		 * stored in the view's tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to reinflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.musiclistitem, null);

				// Creates a ViewHolder and store references to the two children
				// views
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.firstLine);
				holder.icon = (ImageView) convertView.findViewById(R.id.musicmainicon);
				holder.position = position;
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the Views
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setBackgroundResource(R.drawable.list_selector);

			// Bind the data efficiently with the holder 
			try {
				PackageManager pm = ContextHolder.getAppContext().getPackageManager();
				final ApplicationInfo info = ContextHolder.getAppContext().getPackageManager().
				getApplicationInfo(packageNames[position], 0);
				Drawable icon = pm.getApplicationIcon(info);
				String title = pm.getApplicationLabel(info).toString();
				log("Here is name: " + title);
				holder.label.setText(title);
				holder.icon.setImageDrawable(icon);
			} catch (Exception e) {
				AppLog.error("TravelActivity", "Not good! --- " + e);
				// Matches the failed package against the default ids to pick the title and
				// drawable at the same index.
				for (int i = 0; i < defaultPackageIds.length; i++) {
					if (packageNames[position].equals(defaultPackageIds[i])) {
						holder.label.setText(defaultTitles[i]);
						holder.icon.setImageResource(defaultIcons[i]);
					}
				}
			}

			return convertView;
		}

		private class ViewHolder {
			TextView label;
			ImageView icon;
			int position;
		}
	}

	class SearchClickListener implements View.OnClickListener {

		public void onClick(View v) {
			showDialog(0);

			// The dialog lists allLabels with boxes taken from selectedApps. Before loading
			// finishes, both arrays are null.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			AlertDialog alert = builder.setTitle(getString(R.string.applications))
			.setMultiChoiceItems(allLabels, selectedApps, new AppChoiceListener())
			.setPositiveButton(getString(R.string.ok), new ConfirmClickListener())
			.create();
			alert.show();
		}

	}

	public class ConfirmClickListener implements DialogInterface.OnClickListener {

		/**
		 * which is BUTTON_POSITIVE for the OK button; any other value saves nothing.
		 */
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Before the apps have loaded the dialog offers none, and there is nothing to save.
				if (selectedApps == null)
					break;
				logSelection();
				saveAppSelection();
				break;
			}
		}
	}

	public class AppChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

		/**
		 * which is an index into allLabels, the same index as in selectedApps.
		 */
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			log(allLabels[which] + " selected: " + isChecked);
		}
	}

	class GoToPlayerClickListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), MusicPlayScreen.class);
			startActivityForResult(intent, 0);
		}

	}

	/**
	 * doInBackground runs loadInstalledApps then restoreAppList off the UI thread, and
	 * onPostExecute binds the adapter on the UI thread. Cancelling through the loading dialog
	 * cancels the task, in which case AsyncTask skips onPostExecute.
	 */
	private class LoadAppsTask extends AsyncTask<Void, Void, String> { 

		@Override
		protected String doInBackground(Void... args) {
			return loadInBackground(args);
		}

		@Override
		protected void onPostExecute(String result) {
			onLoadFinished(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			onLoadProgress(values);
		}

		/**
		 * The order matters: restoreAppList marks selectedApps by index into allPackages, which
		 * loadInstalledApps creates.
		 */
		protected String loadInBackground(Void... args) {

			loadInstalledApps();
			boolean exists = restoreAppList();
			log("List exists = " + exists);

			return "Executed";
		}

		protected void onLoadProgress(Void... values) {
		}

		/**
		 * Sets dataLoaded before dismissing, so a dialog posted later by the delay thread does not
		 * appear.
		 */
		protected void onLoadFinished(String result) {
			log("Done with the Asynctask!");
			dataLoaded = true;
			dismissLoadingDialog();

			// Reuses a retained adapter when there is one; otherwise it builds one from
			// selectedPackages.
			if(adapter == null) {
				AppLog.info("TravelActivity", "Loading Adapter");
				adapter = new AppListAdapter(ContextHolder.getAppContext(), R.layout.musiclistitem, selectedPackages);
				appListView.setAdapter(adapter);
			} else {
				log("In the ELSE");
				appListView.setAdapter(adapter);
			}
		}

		/**
		 * Runs on the UI thread, so the Handler created here posts to that thread. A helper thread
		 * waits 750 ms and then posts a check that shows the loading dialog only if loading is
		 * still running.
		 */
		@Override
		protected void onPreExecute() {
			dataLoaded = false;
			handler = new Handler();
			super.onPreExecute();

			(new Thread(new Runnable() {
				public void run() {
					try {
						// Data load delay
						Thread.sleep(750);
					} catch (InterruptedException e) {
						// An interrupted wait shows no dialog at all.
						return;
					}

					handler.post(new Runnable() {
						public void run() {
							if (!dataLoaded) {
								try {
									loadingDialog = ProgressDialog.show(getParent(), null,
											ContextHolder.getAppContext().getString(R.string.loading), true, true,
											new DialogInterface.OnCancelListener() {
										public void onCancel(DialogInterface dialog) {
											// Cancelling the progress dialog cancels the whole
											// load task.
											LoadAppsTask.this.cancel(true);
										}
									});
								} catch (Exception e) {
									AppLog.error("TravelActivity", "Error trying to put up dialog. " + e);
								}
							}
						}
					});
				}
			})).start();
		}
	}

	/**
	 * Discards its text, so every log call in this class has no effect.
	 */
	private static void log(String text) {
	}

	/**
	 * Calls Home.requestExit, then finishes the parent activity. The cast requires this activity
	 * to be hosted by a TabGroupActivity.
	 */
	public void exitApp() {
		log("Exit App was called.");
		Home.requestExit();
		log("Finish() Called 1");
		TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		parentActivity.finish();
	}
}
