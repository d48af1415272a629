/*
 * Shadows AppWidgetManager so that a provider-wide widget update reaches every widget. The
 * ComponentName overload looks up that provider's widget ids and passes them on to the id-based
 * update, which the base shadow applies.
 */
package com.zendanor.denonaudio.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part for home-screen widgets: Robolectric's AppWidgetManager applies updates sent to
 * widget ids only, and drops an update sent to a provider's ComponentName. As a device does, this
 * applies such an update to every widget of that provider. Named in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgets extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
