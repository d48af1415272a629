/*
 * Finds an activity's last active fragment by reflection. findFragmentManager invokes a public
 * getSupportFragmentManager method when the activity class has one, and otherwise uses the
 * platform fragment manager. findTopFragment then reads that manager's private mActive list and
 * returns its last element. A missing manager, field or list yields null instead of an exception.
 */
package com.pelnovel.screenshot.helper;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class FragmentHelper {
    public static Object findTopFragment(final Activity act) {
        Object manager = findFragmentManager(act);
        return findTopFragment(manager);
    }

    private static Object findTopFragment(Object manager) {
        Object topFragment = null;

        if (manager == null) {
            return null;
        }
        try {
            // The last entry of the manager's active fragments is taken as the top one
            Field f = manager.getClass().getDeclaredField("mActive");
            if (f != null) {
                f.setAccessible(true);
                // If mActive holds something other than an ArrayList, the cast throws and the
                // catch below leaves the result null.
                ArrayList activeFragments = (ArrayList) f.get(manager);
                if (activeFragments != null && activeFragments.size() > 0) {
                    topFragment = activeFragments.get(activeFragments.size() - 1);
                }
            }
        } catch (final Exception ignored) {
        }

        return topFragment;
    }

    private static Object findFragmentManager(final Activity act) {
        Object manager = null;
        try {
            Method getFragmentManager = act.getClass().getMethod("getSupportFragmentManager");
            manager = getFragmentManager.invoke(act);
        } catch (final Exception e) {
            // Reached when the activity class has no public getSupportFragmentManager or invoking
            // it throws.
            manager = act.getFragmentManager();
        }
        return manager;
    }
}
