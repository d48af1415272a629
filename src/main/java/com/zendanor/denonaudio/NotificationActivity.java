/*
 * Gives a static helper that cancels notification id 1 through the application context's
 * NotificationManager; the activity has no lifecycle code of its own.
 */
package com.zendanor.denonaudio;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Clears the app's notification from the notification bar.
 */
public class NotificationActivity extends Activity {

	/**
	 * This must equal the id the notification was posted with, or cancel has nothing to remove.
	 */
	static int notificationId = 1;

	/**
	 * Cancels the app's notification, ignoring any failure.
	 */
	public static void cancelNotification() {
		try {
			NotificationManager mNotificationManager = (NotificationManager) ContextHolder
					.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(notificationId);
		} catch (Exception e) {
		}
	}
}
