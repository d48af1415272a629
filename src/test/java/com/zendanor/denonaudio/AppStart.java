/*
 * Drives a start-up as a device would: resolves the launcher activity, builds it, answers the
 * permission prompts, then waits for the next screen and builds that too. Every test needing a
 * running app calls launch; only the start test here writes the screen files. Robolectric records
 * started activities instead of running them, so each step takes the recorded intent and builds
 * the activity itself.
 */
package com.zendanor.denonaudio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendanor.denonaudio.hoststubs.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app on Robolectric as a device would, from its launcher icon to Home, and
 * writes what Home shows under target/screens/ (home.png and home.txt).
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity home = launch(true);
		writeScreen(home, "home");
	}

	/**
	 * Does the host's part, starts the launcher activity, answers the storage permission dialog
	 * (granting it or not, as the user would) and, once granted, lets Splash hand over to Home.
	 * Returns Home, or Splash when storage was refused.
	 */
	public static Activity launch(boolean grantStorage) throws Exception {
		TestHost.install();
		StandInServers.start();
		Application app = RuntimeEnvironment.getApplication();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The first match is taken; if no activity declares the launcher category, get(0) throws.
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		Activity splash = start(launcher.setClassName(app, found.get(0).activityInfo.name));

		// Splash asks first with its own message, then through the system's permission request.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click lets the posted work reach the permission request that is read
		// next.
		ShadowLooper.idleMainLooper();
		String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		int[] answers = new int[asked.length];
		for (int i = 0; i < asked.length; i++) {
			// With grantStorage false only WRITE_EXTERNAL_STORAGE is refused; every other
			// permission asked for is granted, both in the shadow application and in the answers
			// array.
			boolean grant = grantStorage || !asked[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (grant) {
				shadowOf(app).grantPermissions(asked[i]);
			}
			answers[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		// the system's own permission screen was the last activity started: the answer comes here
		shadowOf(app).clearNextStartedActivities();
		// The answers go to the activity directly, with the request code it used, as the system
		// would deliver them.
		splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, answers);
		// Without storage Splash stays put, so the caller gets Splash to inspect.
		if (!grantStorage) {
			return splash;
		}

		// Splash waits half a second on its own thread, then starts the next screen.
		Intent next = null;
		// Polls up to 100 times, 50 ms apart, so it waits about 5 s at most; next stays null if
		// nothing has started by then.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(app).getNextStartedActivity();
		}
		// The recorded intent is resolved to a class name, since start loads the activity class
		// from the component.
		ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
		Activity home = start(next.setClassName(app, target.activityInfo.name));
		ShadowLooper.idleMainLooper();
		return home;
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent must carry a component; both callers set its class name first.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Writes a PNG of the activity's window and the texts it shows. */
	public static void writeScreen(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// Measuring and laying out at exactly 480×800 gives the view tree the same size as the
		// bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		try (OutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
			// One line per text, in depth-first view order, encoded as UTF-8.
			out.write(String.join("\n", texts).getBytes(StandardCharsets.UTF_8));
		}
	}

	public static void collectTexts(View view, List<String> texts) {
		// INVISIBLE and GONE views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and other TextView subclasses count too; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
