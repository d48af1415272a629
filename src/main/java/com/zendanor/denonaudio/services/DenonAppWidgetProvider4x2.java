/*
 * Draws the 4x2 home-screen widget from the playback service's state and wires its buttons to the
 * service. When the system asks for an update, onUpdate draws the idle widget and sends a
 * broadcast that a running service can answer. The service reports playback changes through
 * onPlaybackEvent, which redraws through performUpdate only while at least one widget is placed.
 * Each redraw builds a new RemoteViews, fills in texts, art and controls, links the click intents
 * and pushes the result to every widget ID of this provider.
 */
package com.zendanor.denonaudio.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.Splash;
import com.zendanor.denonaudio.utils.MediaUtils;

/**
 * Home-screen 4x2 widget: the larger sibling of DenonAppWidgetProvider4x1, with the same views and
 * buttons in its own layout. Every placed instance gets each update.
 */
public class DenonAppWidgetProvider4x2 extends AppWidgetProvider {

	/**
	 * The shared instance the service calls into. getInstance builds it on first use, and it is a
	 * separate object from the instances the system creates to deliver widget broadcasts.
	 */
	private static DenonAppWidgetProvider4x2 instance;

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance. The first
	 * call creates it and every later call returns that same object.
	 */
	public static synchronized DenonAppWidgetProvider4x2 getInstance() {
		if (instance == null) {
			instance = new DenonAppWidgetProvider4x2();
		}
		return instance;
	}

	/**
	 * The idle views go out before the broadcast, so a placed widget is never left blank while it
	 * waits for a service that may not exist.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		buildBaseViews(context);
		// A running service answers with performUpdate; otherwise the base views stay.
		Intent intent = new Intent("com.zendanor.denonaudio.musicservicecommand");
		intent.putExtra("command", "appwidgetupdate");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		// Only receivers registered at runtime get this broadcast, so it cannot start a component
		// declared in the manifest. With no live service it reaches no one.
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(intent);
	}

	/**
	 * The service calls this for each event. The widget check runs first, so no views are built
	 * when none is placed, and actions outside the six listed are ignored. Null IDs are passed
	 * because pushWidgetUpdate looks the IDs up itself.
	 */
	public void onPlaybackEvent(MediaPlaybackService service, String action) {
		if (isWidgetInstalled(service)) {
			if ("com.zendanor.denonaudio.metachanged".equals(action)
					|| "com.zendanor.denonaudio.playbackcomplete".equals(action)
					|| "com.zendanor.denonaudio.playstatechanged".equals(action)
					|| "com.zendanor.denonaudio.playerclosed".equals(action)
					|| "com.zendanor.denonaudio.musicservicecommand.reset".equals(action)
					|| "com.zendanor.denonaudio.radioloading".equals(action)) {
				performUpdate(service, null, action);
			}
		}
	}

	/**
	 * Closing or resetting the player shows the idle widget. Any other action, and "" from a
	 * widget refresh, shows what plays now; "radioloading" shows it with the loading spinner.
	 */
	public void performUpdate(MediaPlaybackService service, int[] appWidgetIds, String action) {
		if ("com.zendanor.denonaudio.playerclosed".equals(action)
				|| "com.zendanor.denonaudio.musicservicecommand.reset".equals(action)) {
			buildBaseViews(service);
			return;
		}
		// Both flags are read once here, so texts, art, controls and the tap target all use the
		// same snapshot even if playback changes during the redraw.
		boolean isRadio = service.isRadioSource();
		boolean isPlaying = service.isPlaying();
		RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.widget_4x2);
		String artistText;
		String trackText;
		MediaUtils info = DENONApplication.getMediaUtils();
		if (!isRadio) {
			artistText = service.getArtist();
			trackText = service.getTitle();
			// Local playback shows the next-track button, and the radio branch hides it.
			views.setViewVisibility(R.id.widget_nexttrack, View.VISIBLE);
		} else {
			// The artist line shows the station, the track line "song artist - song title" or the
			// station subtext.
			artistText = info.getStationName();
			if (info.getSongArtist() != null && info.getSongTitle() != null) {
				// For example, artist "Foo" and title "Bar" give "Foo - Bar". If either one is
				// null the subtext is used instead, and that may itself be null.
				trackText = info.getSongArtist() + " - " + info.getSongTitle();
			} else {
				trackText = info.getStationSubtext();
			}
			views.setViewVisibility(R.id.widget_nexttrack, View.GONE);
		}
		// Both text lines are set visible explicitly, because the idle state hides them.
		views.setViewVisibility(R.id.widget_artist, View.VISIBLE);
		views.setViewVisibility(R.id.widget_track, View.VISIBLE);
		views.setTextViewText(R.id.widget_artist, artistText);
		views.setTextViewText(R.id.widget_track, trackText);
		setBrand(service, views);

		// The placeholder stays where no art is found.
		views.setImageViewResource(R.id.widget_coverart, R.drawable.nowplaying_album_missing_cover);
		Bitmap art = null;
		// The branch follows the album ID, not isRadio. -1 takes the radio URL path; any other ID
		// takes local art, which is fetched only when the audio ID is zero or more.
		long albumId = service.getAlbumId();
		if (albumId != -1) {
			if (service.getAudioId() >= 0) {
				art = service.getAlbumArt(albumId);
			}
		} else {
			// The song art URL may hold the text "null"; the station image is used then.
			String radioArtUrl = info.getSongArtUrl();
			if (radioArtUrl == null || radioArtUrl.contains("null")) {
				radioArtUrl = info.getStationImage();
			}
			if (radioArtUrl != null) {
				art = service.loadRadioArt(radioArtUrl);
			}
		}
		if (art != null) {
			views.setImageViewBitmap(R.id.widget_coverart, art);
		}

		// The order matters. updatePlayControls shows play/pause and hides the spinner, so
		// showLoadingState must run after it to reverse both and overwrite the texts set above.
		updatePlayControls(views, isPlaying, isRadio);
		if ("com.zendanor.denonaudio.radioloading".equals(action)) {
			showLoadingState(service, views);
		}
		// isPlaying picks the tap target of the body, so a stopped player opens the app rather
		// than the player screen.
		linkButtons(service, views, isPlaying);
		pushWidgetUpdate(service, views);
	}

	/**
	 * The idle widget: brand, placeholder cover, play button, no texts.
	 */
	private void buildBaseViews(Context context) {
		// Used by onUpdate and when the player is closed or reset. Passing false makes the body
		// open the app and the button show play.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);
		setBrand(context, views);
		views.setViewVisibility(R.id.widget_artist, View.INVISIBLE);
		views.setViewVisibility(R.id.widget_track, View.INVISIBLE);
		views.setImageViewResource(R.id.widget_coverart, R.drawable.nowplaying_album_missing_cover);
		linkButtons(context, views, false);
		updatePlayControls(views, false, false);
		pushWidgetUpdate(context, views);
	}

	/**
	 * The background of the flavour the app name tells, and the app name line. Another name keeps
	 * the layout's background.
	 */
	private void setBrand(Context context, RemoteViews views) {
		String appName = context.getString(R.string.app_name);
		// These are exact, case-sensitive matches against the app name resource.
		if (appName.equals("Audio")) {
			views.setInt(R.id.widget_main, "setBackgroundResource", R.drawable.splash_background_bottom_mm);
		} else if (appName.equals("Club")) {
			views.setInt(R.id.widget_main, "setBackgroundResource", R.drawable.splash_background_bottom_ur);
		} else if (appName.equals("Travel")) {
			views.setInt(R.id.widget_main, "setBackgroundResource", R.drawable.splash_background_bottom_gc);
		}
		// The name line is set for every flavour, known or not, as the denon string, a space, then
		// the app name.
		views.setTextViewText(R.id.widget_appname, context.getString(R.string.denon) + " " + appName);
	}

	/**
	 * Playing shows stop for radio and pause otherwise; not playing shows play.
	 */
	private void updatePlayControls(RemoteViews views, boolean isPlaying, boolean isRadio) {
		// The spinner is hidden on every call, so only showLoadingState, run afterwards, can leave
		// it showing.
		views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
		views.setViewVisibility(R.id.widget_playpause, View.VISIBLE);
		if (!isPlaying) {
			views.setImageViewResource(R.id.widget_playpause, R.drawable.playcontrols_play);
		} else if (isRadio) {
			views.setImageViewResource(R.id.widget_playpause, R.drawable.play_controls_stop);
		} else {
			views.setImageViewResource(R.id.widget_playpause, R.drawable.playcontrols_pause);
		}
	}

	/**
	 * The spinner in place of play/pause, and the loading text on the artist line.
	 */
	private void showLoadingState(Context context, RemoteViews views) {
		views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
		views.setViewVisibility(R.id.widget_playpause, View.INVISIBLE);
		views.setTextViewText(R.id.widget_artist, context.getText(R.string.loading));
		views.setTextViewText(R.id.widget_track, "");
	}

	/**
	 * The widget body opens the player while one is active, else the app. The buttons send the
	 * service its toggle, next and previous commands.
	 */
	private void linkButtons(Context context, RemoteViews views, boolean playerActive) {
		// The player action is an implicit intent that the system resolves. The fallback names
		// Splash directly.
		Intent launch = playerActive ? new Intent("com.zendanor.denonaudio.mediaplayer.PLAYBACK_VIEWER")
				: new Intent(context, Splash.class);
		views.setOnClickPendingIntent(R.id.big_launch_button,
				PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));

		ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);
		// All three service intents use request code 0 but differ in action, so the system keeps
		// them as separate PendingIntents. Giving two of them the same action would merge them
		// into one.
		views.setOnClickPendingIntent(R.id.widget_playpause,
				serviceIntent(context, serviceName, "com.zendanor.denonaudio.musicservicecommand.togglepause"));
		views.setOnClickPendingIntent(R.id.widget_nexttrack,
				serviceIntent(context, serviceName, "com.zendanor.denonaudio.musicservicecommand.next"));
		views.setOnClickPendingIntent(R.id.widget_prevtrack,
				serviceIntent(context, serviceName, "com.zendanor.denonaudio.musicservicecommand.previous"));
	}

	/**
	 * The explicit component sends the tap straight to MediaPlaybackService, and the intent's
	 * action carries the command.
	 */
	private PendingIntent serviceIntent(Context context, ComponentName serviceName, String action) {
		Intent intent = new Intent(action);
		intent.setComponent(serviceName);
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	private ComponentName widgetComponent(Context context) {
		return new ComponentName(context, DenonAppWidgetProvider4x2.class);
	}

	/**
	 * Pushes the same views to every ID currently registered for this provider, whatever IDs the
	 * caller held.
	 */
	private void pushWidgetUpdate(Context context, RemoteViews views) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(manager.getAppWidgetIds(widgetComponent(context)), views);
	}

	/**
	 * True when at least one instance of this widget is placed. onPlaybackEvent uses it to skip
	 * redraws.
	 */
	private boolean isWidgetInstalled(Context context) {
		return AppWidgetManager.getInstance(context).getAppWidgetIds(widgetComponent(context)).length > 0;
	}
}
