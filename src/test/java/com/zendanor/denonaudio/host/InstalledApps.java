/*
 * Registers another app with Robolectric's package manager so that launcher queries find it. The
 * package is installed with its label, then an activity named package plus .Main is added with a
 * MAIN and LAUNCHER filter. That component is returned for the test to match against.
 */
package com.zendanor.denonaudio.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

/** The host's part for other apps: packages installed on the device, each with a launcher activity. */
public class InstalledApps {

	/** Installs an app under its package name and label, its launcher activity being package + ".Main". */
	public static ComponentName install(String packageName, String label) throws PackageManager.NameNotFoundException {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// nonLocalizedLabel makes the label load exactly as given, with no string resource.
		info.applicationInfo.nonLocalizedLabel = label;
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		// The activity has to exist before a filter can be attached to it, since the filter call
		// throws NameNotFoundException for an unknown activity; this method's throws clause passes
		// that exception on.
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
		return main;
	}
}
