/*
 * Groups the tab-related shadows. HostActivity reads the real mParent field set by
 * Activity.attach, so getParent and finish behave as they would on a device. The group and tab
 * activity shadows extend it, so those classes get the same handling. The empty TabHost and
 * TabSpec shadows declare no implementations, so the platform's own methods run for them.
 */
package com.zendanor.denonaudio.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for tabs: Robolectric's own shadows of TabHost, TabActivity and ActivityGroup
 * only record tabs and never start their activities, and its ShadowActivity answers getParent()
 * with null. These shadows, named in robolectric.properties, let the platform's own code run, so
 * Home's tabs start their groups through LocalActivityManager and each child finds its group,
 * and a child's finish() reaches its group's finishFromChild.
 */
public class HostShadows {

	/** The child activities of a group get their parent from Activity.attach, as on a device. */
	@Implements(Activity.class)
	public static class HostActivity extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		protected Activity getParent() {
			// mParent is set only for activities started inside a group; other activities fall
			// back to the base shadow's answer.
			Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
			return parent != null ? parent : super.getParent();
		}

		/** A child that finishes hands itself to its group, as Activity.finish does on a device. */
		@Implementation
		protected void finish() {
			// A child hands its finish to its group instead of finishing itself, while a top-level
			// activity uses the base shadow's finish.
			Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
			if (parent != null) {
				parent.finishFromChild(realActivity);
			} else {
				super.finish();
			}
		}
	}

	/**
	 * Declared so that ActivityGroup gets HostActivity's handling in place of Robolectric's own
	 * ActivityGroup shadow.
	 */
	@Implements(ActivityGroup.class)
	public static class HostActivityGroup extends HostActivity {
	}

	@Implements(TabActivity.class)
	public static class HostTabActivity extends HostActivityGroup {
	}

	@Implements(TabHost.class)
	public static class HostTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class HostTabSpec {
	}
}
