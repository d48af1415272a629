/*
 * Launch screen that picks a bottom background and brand name by comparing app_name with three
 * brand strings, then decides whether the app may continue. When storage write access is already
 * granted, or the device is below API 23, it waits 500 ms on a worker thread, starts the main
 * activity through an action string and finishes. Otherwise an explanation dialog's OK button
 * requests the still-missing permissions with code 111, and onRequestPermissionsResult either
 * continues the same way or offers the app's system settings. The shared preferences double as a
 * per-permission "ask again" store keyed by the permission name.
 */
package com.zendanor.denonaudio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

public class Splash extends Activity implements AppInfo.PackageSource {
	/**
	 * Starts as the audio string and is replaced only when app_name matches the travel or club
	 * string. With no match, it stays audio and the layout's own background is kept.
	 */
	private String brandName;
	/**
	 * Filled by requestMissingPermissions and read later by the dialog's OK handler, so it must be
	 * set before that dialog is shown.
	 */
	private ArrayList<String> pendingPermissions;
	/**
	 * Default shared preferences; besides app settings, a permission name maps to false here once
	 * markPermissionDenied has run for it.
	 */
	private SharedPreferences preferences;

	/**
	 * NewApi is suppressed because the permission calls below exist only from API 23;
	 * isPermissionGranted reaches checkSelfPermission only when needsRuntimePermissions is true.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		brandName = ResourcesHolder.getStringResource(R.string.audio);

		LinearLayout bottomLinear = (LinearLayout) findViewById(R.id.bottomLinear);
		if (ResourcesHolder.getStringResource(R.string.app_name).equals(ResourcesHolder.getStringResource(R.string.audio))) {
			bottomLinear.setBackgroundResource(R.drawable.splash_background_bottom_mm);
			brandName = ResourcesHolder.getStringResource(R.string.audio);
		} else if (ResourcesHolder.getStringResource(R.string.app_name).equals(ResourcesHolder.getStringResource(R.string.travel))) {
			bottomLinear.setBackgroundResource(R.drawable.splash_background_bottom_gc);
			brandName = ResourcesHolder.getStringResource(R.string.travel);
		} else if (ResourcesHolder.getStringResource(R.string.app_name).equals(ResourcesHolder.getStringResource(R.string.club))) {
			bottomLinear.setBackgroundResource(R.drawable.splash_background_bottom_ur);
			brandName = ResourcesHolder.getStringResource(R.string.club);
		}

		AppLog.info("SPLASH", "Splash Init");

		// Only the storage permission decides whether the app proceeds; location is asked for
		// alongside it but is never required.
		if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			startMainActivity();
		} else {
			requestMissingPermissions();
		}
	}

	@SuppressLint("NewApi")
	private boolean isPermissionGranted(String permission) {
		// Below API 23 the result is always true, since permissions are granted at install time
		// there.
		return !needsRuntimePermissions() || (checkSelfPermission(permission)) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean needsRuntimePermissions() {
		// LOLLIPOP_MR1 is API 22, so this is true from API 23 onward.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	@SuppressLint("NewApi")
	private void requestMissingPermissions() {
		ArrayList<String> possiblePending = new ArrayList<>();
		possiblePending.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		possiblePending.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Example: if storage is missing and location was earlier marked denied, the pending list
		// holds only the storage permission.
		pendingPermissions = filterMissingPermissions(possiblePending);
		showMessageDialog(String.format(Locale.US, DENONApplication.getAppContext()
				.getString(R.string.user_permissions_message), AppInfo.getAppName()),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With an empty list, OK only closes the dialog: no request is made, so no
						// result callback follows.
						if (pendingPermissions.size() > 0) {
							requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 111);
						}
					}
				});
	}

	/**
	 * Keeps the input order and drops each permission that is already granted or marked not to be
	 * asked again.
	 */
	private ArrayList<String> filterMissingPermissions(ArrayList<String> possiblePending) {
		ArrayList<String> finalList = new ArrayList<>();
		for (String perm : possiblePending) {
			if (!isPermissionGranted(perm) && shouldRequestPermission(perm)) {
				finalList.add(perm);
			}
		}
		return finalList;
	}

	/**
	 * Sleeping on a separate thread keeps the splash visible for about 500 ms without blocking the
	 * UI thread. startActivity and finish are then called from that worker thread.
	 */
	private void startMainActivity() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
					// The main activity is resolved by an action string taken from resources, not
					// by class.
					Intent i = new Intent(ResourcesHolder.getStringResource(R.string.main_activity_intent));
					startActivity(i);
					finish();
				} catch (InterruptedException e) {
					AppLog.error("SPLASH", "Error: " + e);
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}

	/**
	 * Defaults to true, so any permission never recorded is still requested.
	 */
	private boolean shouldRequestPermission(String permission) {
		return preferences.getBoolean(permission, true);
	}

	private void markPermissionDenied(String permission) {
		preferences.edit().putBoolean(permission, false).apply();
	}

	private void closeActivity() {
		finish();
	}

	private void showMessageDialog(String message, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton("OK", onClickListener).create()
				.show();
	}

	/**
	 * Request code 111 matches the one used in requestMissingPermissions; any other code is passed
	 * to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 111:
				// Coarse location is marked denied whenever it appears in the request, whether or
				// not it was granted, so this path asks for it at most once. The storage
				// permission is never marked.
				for (String perm : permissions) {
					if (StringUtils.equalsIgnoreCaseNonEmpty(perm, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						markPermissionDenied(perm);
					}
				}

				// Re-checks the live grant state instead of reading grantResults.
				if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					startMainActivity();
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);

					alert.setTitle(ResourcesHolder.getStringResource(R.string.no_permission_start));
					alert.setMessage(String.format(Locale.US, ResourcesHolder.getStringResource(R.string.no_permission_start_message), AppInfo.getAppName()));
					// Not cancelable, so the user must pick one of the two buttons, and both of
					// them finish the splash.
					alert.setCancelable(false);
					alert.setPositiveButton(ResourcesHolder.getStringResource(R.string.settings), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							openAppSettings(Splash.this);
							closeActivity();
						}
					}).setNegativeButton(ResourcesHolder.getStringResource(R.string.no_permission_dismiss), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeActivity();
						}
					});
					alert.show();
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * A null sender does nothing. Otherwise it opens this package's system app-details page;
	 * NEW_TASK lets any activity launch it, while NO_HISTORY and EXCLUDE_FROM_RECENTS keep that
	 * screen out of the back stack and the recents list.
	 */
	public static void openAppSettings(Activity sender) {
		if (sender != null) {
			Intent settingsIntent = new Intent();
			settingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
			settingsIntent.setData(Uri.parse("package:" + sender.getPackageName()));
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			sender.startActivity(settingsIntent);
		}
	}
}
