/*
 * Receives the WAKELOCK broadcast and turns one process-wide partial wake lock on or off according
 * to its boolean "on" extra. The lock is created on the first broadcast that needs it and is
 * dropped after each release, so the next "on" creates a fresh one.
 */
package com.zendanor.denonaudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Receives wakelock broadcasts and applies them
 * to the global WakeLock.  This keeps the CPU alive even when
 * the screen is turned off.
 */
public class WakeLockManager extends BroadcastReceiver {

    private static PowerManager.WakeLock wakeLock = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("com.zendanor.denonaudio.WAKELOCK")) {
            AppLog.verbose("wakelock", "GOT THE wakelock INTENT");
            // getBoolean gives false when the key is absent, so a broadcast without the extra
            // releases the lock.
            boolean on = intent.getExtras().getBoolean("on");

            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Denon WakeLock");
            }
            if (on) {
                // Wake locks are reference counted by default, so checking isHeld keeps repeated
                // "on" broadcasts from stacking acquires that a single release would not undo.
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                    AppLog.verbose("wakelock", "acquiring wakelock");
                }
            }
            else {
                if (wakeLock.isHeld()) {
                    AppLog.verbose("wakelock", "releasing wakelock");
                    wakeLock.release();
                }
                wakeLock=null;
            }
        }
    }
}
