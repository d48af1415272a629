package com.zendanor.denonaudio.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.Splash;
import com.zendanor.denonaudio.utils.MediaUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Home-screen 4x1 widget. All placed instances are updated at once through widgetComponent. Texts
 * and the album id are static, so they are shared by every provider instance.
 */
public class DenonAppWidgetProvider4x1 extends AppWidgetProvider {
	
	static boolean isRadio;
	static Boolean debugEnabled = false;
	MediaUtils nowPlayingInfo;
	
	private boolean updatePending = false;
    private int retryCount = 0;
    private int lastCount = 0;
    /**
     * Shared instance from getInstance. The system may also create its own instances for
     * broadcasts, and per-instance fields such as nowPlayingInfo are not shared with those.
     */
    private static DenonAppWidgetProvider4x1 instance;
    DisplayImageOptions imageOptions;
    private Bitmap blankBitmap = null;
    private Bitmap coverBitmap = null;
    
    private static long albumId;
    
    private static String artistText;
    private static String trackText;
    
	static final ComponentName widgetComponent = new ComponentName("com.zendanor.denonaudio", "com.zendanor.denonaudio.services.DenonAppWidgetProvider4x1");
	
	public DenonAppWidgetProvider4x1()
	{
		// Images fade in over 1000 ms and are decoded as RGB_565 (2 bytes per pixel). The
		// missing-album background is shown on failure.
		this.imageOptions = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.nowplaying_album_missing_background)
        .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(1000))
        .build();
	}
	
	/**
	 * Returns the shared provider instance, creating it on first use.
	 */
	public static synchronized DenonAppWidgetProvider4x1 getInstance()
	{
		if (instance == null)
			instance = new DenonAppWidgetProvider4x1();
				
		return instance;
	}
	
	/**
	 * The first non-null result is cached. While the application returns null, each call asks
	 * again.
	 */
	private MediaUtils getNowPlayingInfo()
	{
		if (nowPlayingInfo == null)
			nowPlayingInfo = DENONApplication.getMediaUtils();
		return nowPlayingInfo;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Update the widgets via the service
		buildBaseViews(context, appWidgetIds);
		// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to runtime-registered receivers. Only a
		// running receiver gets this; otherwise the widget keeps the base views set just above.
		Intent intent = new Intent("com.zendanor.denonaudio.musicservicecommand");

		intent.putExtra("command","appwidgetupdate"); 
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);	
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY); 
		context.sendBroadcast(intent); 
		
		blankBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
	}

	/**
	 * Build the default widget state (background, app name, placeholder cover,
	 * idle controls) and push it to the widget.
	 */
	private void  buildBaseViews(Context context, int[] appWidgetIds)
	{
		context.getResources();
        
		// Build an update that holds the updated widget contents
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		
		// The background depends on the app name string. Any other name keeps the layout's default
		// background.
		if(context.getString(R.string.app_name).equals("Audio"))
			views.setInt(R.id.widget_main, "setBackgroundResource", R.drawable.splash_background_bottom_mm);
		else if(context.getString(R.string.app_name).equals("Club"))
			views.setInt(R.id.widget_main, "setBackgroundResource", R.drawable.splash_background_bottom_ur);
		else if(context.getString(R.string.app_name).equals("Travel"))
			views.setInt(R.id.widget_main, "setBackgroundResource", R.drawable.splash_background_bottom_gc);
		
		// Artist and track stay hidden until a track or station is known.
		views.setViewVisibility(R.id.widget_artist, View.INVISIBLE);
		views.setViewVisibility(R.id.widget_track, View.INVISIBLE);
		
		views.setTextViewText(R.id.widget_appname, context.getString(R.string.denon)+" "+context.getString(R.string.app_name));
		
		views.setImageViewResource(R.id.widget_coverart, R.drawable.nowplaying_album_missing_cover); 
		
		linkButtons(context, views ,false);		
		updatePlayControls(views, false);
		
		pushWidgetUpdate(context, appWidgetIds, views);
	}
	
	

	/**
	 * Push given widget update to all active widgets, using the component name
	 * provided in case there are multiple widget providers.
	 */
	private void pushWidgetUpdate(Context context, int[] appWidgetIds, RemoteViews views)
	{
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		
		AppLog.info("WIDGET", "THIS_APPWIDGET = "+widgetComponent.toString());
		
		// Updates every instance of this component, so appWidgetIds is not used and may be null,
		// as onPlaybackEvent passes.
		manager.updateAppWidget(widgetComponent, views);
		
	}
	
	private boolean isWidgetInstalled(Context context)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// True when at least one widget of this component is placed.
		int appWidgetIds[] = appWidgetManager.getAppWidgetIds(widgetComponent);
		return appWidgetIds.length > 0;
	}

	//////////////////////
	//
	// Widget performUpdate
	//
	//////////////////////
	public void onPlaybackEvent(MediaPlaybackService context, String action) 
	{
	    // With no widget placed, playback events cause no work. Actions not listed below are
	    // ignored.
	    if (isWidgetInstalled(context))
	    {
	         if (("com.zendanor.denonaudio.metachanged".equals(action)) || 
	        	 ("com.zendanor.denonaudio.playbackcomplete".equals(action)) || 
        		 ("com.zendanor.denonaudio.playstatechanged".equals(action)) || 
        		 ("com.zendanor.denonaudio.playerclosed".equals(action)) || 
        		 ("com.zendanor.denonaudio.musicservicecommand.reset".equals(action)) ||
        		 ("com.zendanor.denonaudio.radioloading".equals(action)))
	        {
	            // Build our update from the context
	            performUpdate(context, null, action);
	        }
	    }
	}
	
	public void performUpdate(MediaPlaybackService service, int[] appWidgetIds, String action) {
		debugLog("WIDGET performUpdate -----------------");
		
		isRadio = service.isRadioSource();
		final Resources res = service.getResources();
     				
        // Build an update that holds the updated widget contents
		RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.widget);
		
		// Closing or resetting the player returns the widget to its idle state rather than showing
		// the last track.
		if (action.equals("com.zendanor.denonaudio.playerclosed") || (action.equals("com.zendanor.denonaudio.musicservicecommand.reset")))
		{			
			buildBaseViews(service,  appWidgetIds);
		}
		else
		{
			
		
			if (action.equals("com.zendanor.denonaudio.radioloading"))
			{
				showLoadingState(res, views);
				linkButtons(service, views, service.isPlaying());
				pushWidgetUpdate(service, appWidgetIds, views);
			}
			// These two actions and "" (the refresh onUpdate asks the service for) rebuild text,
			// controls, art and buttons and push them.
			if (action.equals("") || action.equals("com.zendanor.denonaudio.metachanged") || (action.equals("com.zendanor.denonaudio.playstatechanged")))
			{
					
				if (!isRadio)
				{
					artistText = service.getArtist();
					trackText = service.getTitle();
					
					views.setViewVisibility(R.id.widget_nexttrack, View.VISIBLE);
				}
				else
				{
					// For radio, the artist line shows the station name. The track line shows
					// "song artist - song title", or the station subtext when either is null.
					artistText = getNowPlayingInfo().getStationName();
					
					if (getNowPlayingInfo().getSongArtist()!= null && getNowPlayingInfo().getSongTitle() != null)
					{
						trackText = getNowPlayingInfo().getSongArtist()+" - "+getNowPlayingInfo().getSongTitle();
						debugLog("radioNowPlaying - "+artistText);
					}
					else
					{
						trackText = getNowPlayingInfo().getStationSubtext();
						debugLog("radioNowPlaying - "+trackText);
					}
					
					// Radio has no next track, so the button is removed from the layout (GONE)
					// rather than only hidden.
					views.setViewVisibility(R.id.widget_nexttrack, View.GONE);
				}
				
				boolean isPlaying = service.isPlaying();
				debugLog("WIDGET - service is playing? = "+isPlaying);
				
				updatePlayControls(views, isPlaying);
			
				views.setViewVisibility(R.id.widget_track, View.VISIBLE);
				views.setViewVisibility(R.id.widget_artist, View.VISIBLE);
				views.setTextViewText(R.id.widget_artist, artistText);
				views.setTextViewText(R.id.widget_track, trackText);

				
				views.setViewVisibility(R.id.widget_coverart, View.VISIBLE);
				
				// An album id of -1 marks radio. Any other value is treated as local music.
				albumId = service.getAlbumId();
				
				if (albumId != -1)
				{	
					debugLog("***** MUSIC *****");
					
					android.graphics.BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig =  Bitmap.Config.ARGB_8888;
					
					// The placeholder cover is set first, so it remains when the audio id is
					// negative and no album art is fetched.
					views.setImageViewBitmap(R.id.widget_coverart, BitmapFactory.decodeStream(service.getResources().openRawResource(R.raw.nowplaying_album_missing_cover), null, options));
					
					if (service.getAudioId() >= 0)
						views.setImageViewBitmap(R.id.widget_coverart, service.getAlbumArt(albumId));
				}
				else
				{
					debugLog("***** RADIO *****");
					
					String radioArtUrl = null;
					
					if (getNowPlayingInfo().getSongArtUrl() != null)
					{
						// The song art URL may hold the text "null". In that case, or when it is
						// null, the station image is used.
						if (!getNowPlayingInfo().getSongArtUrl().contains("null"))
							radioArtUrl = getNowPlayingInfo().getSongArtUrl();
						else
							radioArtUrl = getNowPlayingInfo().getStationImage();
					}
					else
						radioArtUrl = getNowPlayingInfo().getStationImage();						
					
					if ( radioArtUrl != null )
					{
						if (views != null)
							views.setImageViewBitmap(R.id.widget_coverart, service.loadRadioArt(radioArtUrl));
					}
					else if (views != null)
					{
						views.setImageViewResource(R.id.widget_coverart, R.drawable.nowplaying_album_missing_cover);
					}
				}

				linkButtons(service, views, isPlaying);
				pushWidgetUpdate(service, appWidgetIds, views);
			}
		}
	}

	/**
	 * Link up various button actions using {@link PendingIntent}s.
	 * 
	 * @param playerActive
	 *            True if player is active in background, which means widget
	 *            click will launch the playback viewer, otherwise we launch
	 *            Splash
	 */
	private void linkButtons(Context context, RemoteViews views, boolean playerActive) 
	{
		debugLog("------------- LINK WIDGET BUTTONS ------------");
		Intent intent;
		
		final ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);
      
		// Now setup the button click actions
		if (playerActive) 
		{
			debugLog("------------- PLAYER ACTIVE ---- going to Home");
			// All PendingIntents here use request code 0. They stay distinct because their intents
			// differ by action or target component.
			views.setOnClickPendingIntent(R.id.big_launch_button, PendingIntent.getActivity(context, 0,
            		new Intent("com.zendanor.denonaudio.mediaplayer.PLAYBACK_VIEWER"), 0));
        } 
        else 
        {        	 
        	debugLog("------------- PLAYER NOT ACTIVE ---- going to Splash");
        	views.setOnClickPendingIntent(R.id.big_launch_button, PendingIntent.getActivity(context, 0,
            		new Intent(context, Splash.class), 0));
        }
      
		intent = new Intent("com.zendanor.denonaudio.musicservicecommand.togglepause");
		// The explicit component makes the command reach MediaPlaybackService.
		intent.setComponent(serviceName);

		views.setOnClickPendingIntent(R.id.widget_playpause, PendingIntent.getService(context, 0, intent, 0));

      //
      // Next
      //
      
	  intent = new Intent("com.zendanor.denonaudio.musicservicecommand.next");
	  intent.setComponent(serviceName);
	  views.setOnClickPendingIntent(R.id.widget_nexttrack, PendingIntent.getService(context, 0, intent, 0));

	  //
      // Previous
      //
	  
	  intent = new Intent("com.zendanor.denonaudio.musicservicecommand.previous");
	  intent.setComponent(serviceName);
	  views.setOnClickPendingIntent(R.id.widget_prevtrack, PendingIntent.getService(context, 0, intent, 0));
  }
	
	/**
	 * Hides the loading spinner and shows the button: when playing, with stop for radio or pause
	 * otherwise; when not playing, with the play icon. isRadio is the static value from the last
	 * performUpdate.
	 */
	private void updatePlayControls(RemoteViews views, boolean isPlaying)
	{		
		try {  
			if(isPlaying==true) 
			{
				if (views != null)
				{
					if (isRadio)
					{
						views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
						views.setViewVisibility(R.id.widget_playpause, View.VISIBLE);
						
						views.setImageViewResource(R.id.widget_playpause, R.drawable.play_controls_stop);// this is my define drawable resource
					}
					else
					{
						views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
						views.setViewVisibility(R.id.widget_playpause, View.VISIBLE);
						views.setImageViewResource(R.id.widget_playpause, R.drawable.playcontrols_pause);// this is my define drawable resource
					}
				}
			}
			else
			{
				if (views != null)
				{
					views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
					views.setViewVisibility(R.id.widget_playpause, View.VISIBLE);
					views.setImageViewResource(R.id.widget_playpause, R.drawable.playcontrols_play);// this is my define drawable resource
				}
			}
		}
		catch(Exception e)
		{  
			AppLog.error("DENON-WIDGET", "Error setting the playcontrol icons---> " + e);
		}  		 
	}
	
	/**
	 * Shows the spinner in place of play/pause and puts the loading text on the artist line.
	 * Exceptions are swallowed so the update carries on.
	 */
	private void showLoadingState(Resources res, RemoteViews views)
	{
		if (views != null)
		{
			try
			{
				views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
				views.setViewVisibility(R.id.widget_playpause, View.INVISIBLE);
				views.setTextViewText(R.id.widget_artist, res.getText(R.string.loading));
				views.setTextViewText(R.id.widget_track, "");	
			} 
			catch( Exception e)
			{ }		
		}
	}
	
	/**
	 * Logs only when debugEnabled is true. It starts as false.
	 */
	private static void debugLog (String message)
	{
		if (debugEnabled)
			AppLog.debug("DENON-WIDGET", "DEBUGLOGS:: " + message);
	}
	
}
