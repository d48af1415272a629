/*
 * Builds the app's main tab screen, with a music tab and a radio tab, and adds a third tab only
 * when the app name matches the travel string. Static fields let other classes switch tabs, reload
 * the radio tab and read the current tab tag, so those calls depend on onCreate having stored the
 * TabHost. To reload a tab, the code selects another tab and then the target again, so that the
 * target group activity resumes and acts on a flag set just before:
 * MusicGroup1Activity.requestReload or RadioGroup2Activity.setPendingRadioStation. A static exit
 * flag set by requestExit is checked on create and on resume; if it is set, playback stops and
 * services shut down, and otherwise ads are allowed until the next pause.
 */
package com.zendanor.denonaudio.tabs;

import android.Manifest;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zendanor.denonaudio.AppInfo;
import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.AppRater;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.NotificationActivity;
import com.zendanor.denonaudio.PrefsActivity;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ads.AdvertisementServer;
import com.zendanor.denonaudio.ads.RecurringEvent;
import com.zendanor.denonaudio.location.GPSTracker;
import com.zendanor.denonaudio.location.GeoCoderHelper;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.radio.IP_Builder;
import com.zendanor.denonaudio.services.MediaPlaybackService;
import com.zendanor.denonaudio.utils.MediaUtils;

public class Home extends TabActivity implements ServiceConnection, TabHost.OnTabChangeListener {


	/**
	 * Wraps the rating prompt check in a Runnable so it can be run later instead of inline.
	 */
	public Runnable startupRunnable = new Runnable() {

		@Override
		public void run() {
			AppRater.checkAndPrompt(Home.this);
		}
	};

	GPSTracker gpsTracker;
	
	/**
	 * Static so that the static helpers reloadRadioTab and switchToMusic can reach it; it is set
	 * in onCreate and again in onResume, so those helpers need Home to have been created first.
	 */
	static TabHost tabHost;
	String gotoRadioExtra;
	/**
	 * Tag of the last selected tab, written by onTabChanged; it starts null.
	 */
	static String currentTabTag;
	/**
	 * While this is false, logDebug drops every message.
	 */
	static Boolean debugLogging = false;
	/**
	 * Can be set from anywhere through requestExit; onCreate and onResume check it through
	 * exitIfRequested.
	 */
	static Boolean exitRequested = false;
	/**
	 * True from a resume that had no exit request until the next onPause; read through canShowAds.
	 */
	static Boolean adsAllowed = false;
	RecurringEvent recurringEvent;
	private MediaUtils.ServiceToken serviceToken;
	String gotoMusicExtra;
	String defaultNowPlayingBar;
	static IP_Builder ipBuilder;
	private static MediaUtils mediaUtils;

	/**
	 * Fetches the shared MediaUtils from the application the first time it is needed and caches it
	 * in the static field.
	 */
	private static MediaUtils getMediaUtils() {

		if(mediaUtils == null) {

			mediaUtils = DENONApplication.getMediaUtils();
		}

		return mediaUtils;
	}

	/**
	 * Only raises the flag; the shutdown itself happens the next time Home runs onCreate or
	 * onResume.
	 */
	public static void requestExit() {
		Home.exitRequested = true;
		AppLog.debug("HOME", "Exit App was called.");
	}

	/**
	 * Stops playback, clears the flag so later starts are not shut down again, resets the
	 * now-playing state, removes the notification and then stops all services, which also finishes
	 * this activity.
	 */
	private void hardExit() {
		logDebug("<<<<<<<<<< HARD EXIT >>>>>>>>>>");
		MediaUtils.stopPlayback();
		exitRequested = false;
		resetPlayback();
		NotificationActivity.cancelNotification();
		stopAllServices(ContextHolder.getAppContext());
	}

	private void exitIfRequested() {
		logDebug("ExitApp1? - " + Boolean.toString(exitRequested));

		if(exitRequested) {
			hardExit();
		}
		else {
			// Ads are allowed only while Home is running normally; onPause turns this off again.
			adsAllowed = true;
		}
	}

	public static boolean canShowAds() {
		logDebug("OK to show Ads? --- " + Boolean.toString(adsAllowed));
		return adsAllowed;
	}

	/**
	 * Does the shutdown on a background thread so the one-second wait after stopping playback does
	 * not block the UI thread, and finishes the activity at once without waiting for that thread.
	 */
	public void stopAllServices(Context context) {

		Thread stopServicesThread = new Thread() {
			@Override
			public void run() {
				try {
					// Stop music service playback
					MediaUtils.stopPlayback();
					// Gives playback a second to stop before the service is unbound and stopped.
					sleep(1000);
				} catch (InterruptedException e) {
					AppLog.error("HOME", "Error: " + e);
					e.printStackTrace();
				} finally {
					logDebug("++++++++++ In StopAllServices ++++++++++");
					MediaUtils.unbindFromService(serviceToken);

					// Each service is stopped in its own try block, so a failure with one does not
					// leave the later ones running.
					try {
						AppLog.debug("HOME", "Stopping MEDIAPLAYBACKSERVICE");
						stopService(new Intent(ContextHolder.getAppContext(), MediaPlaybackService.class));
					} catch (Exception e) {
						AppLog.error("HOME", "Problem trying to stop MediaPlaybackService --> " + e);
					}

					try {
						AppLog.debug("HOME", "Stopping RECURRINGEVENTSERVICE");
						stopService(new Intent(ContextHolder.getAppContext(), RecurringEvent.class));
					} catch (Exception e) {
						AppLog.error("HOME", "Problem trying to stop RecurringEvent --> " + e);
					}

					try {
						AppLog.debug("HOME", "Stopping ADVERTISEMENT SERVER");
						stopService(new Intent(ContextHolder.getAppContext(), AdvertisementServer.class));
					} catch (Exception e) {
						AppLog.error("HOME", "Problem trying to stop AdvertisementServer --> " + e);
					}

					try {
						AppLog.debug("HOME", "Stopping GPSTracker");

						// The tracker exists only after initLocation has created it.
						if (gpsTracker != null) {gpsTracker.stopUsingGPS();}
					}
					catch (Exception e) {
						AppLog.error("HOME", "Problem trying to stop GPSTracker --> " + e);
					}
				}
			}
		};
		stopServicesThread.start();

		// Runs on the calling thread, usually before the background shutdown has finished.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		logDebug("**** ONPAUSE ****");
		// Ads stay off until exitIfRequested runs again on the next resume.
		adsAllowed = false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {

		// These defaults hold when the app name is the audio string or matches none of the names
		// checked below.
		int musicButtonDrawable, radioButtonDrawable, travelTextId = R.string.tab_lyrics;

		super.onCreate(icicle);
		overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
		ipBuilder = new IP_Builder();

		recurringEvent = RecurringEvent.getInstance();

		// Must come before getTabHost below, which sets the content view; a window feature cannot
		// be requested once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Checked before the tabs are built; if the flag is set, the shutdown starts here.
		exitIfRequested();

		logDebug("OnCreate");

		musicButtonDrawable = R.drawable.ic_tab_music;
		radioButtonDrawable = R.drawable.ic_tab_radio;

		String appName = ContextHolder.getAppContext().getString(R.string.app_name);
		// Example: if app_name equals the travel string, the label becomes tab_travel and both
		// buttons use the blue drawables; if it equals the club string, they use the orange
		// drawables. The comparisons ignore case.
		if (!appName.equalsIgnoreCase(ContextHolder.getAppContext().getString(R.string.audio))) {
			if (appName.equalsIgnoreCase(ContextHolder.getAppContext().getString(R.string.travel))) {
				travelTextId = R.string.tab_travel;
				musicButtonDrawable = R.drawable.ic_tab_music_blue;
				radioButtonDrawable = R.drawable.ic_tab_radio_blue;
			} else if (appName.equalsIgnoreCase(ContextHolder.getAppContext().getString(R.string.club))) {
				musicButtonDrawable = R.drawable.ic_tab_music_orange;
				radioButtonDrawable = R.drawable.ic_tab_radio_orange;
				travelTextId = R.string.tab_lyrics;
			}
		}

		tabHost = getTabHost();

		// The listener is set before addTab so that selection changes made during setup also reach
		// onTabChanged.
		tabHost.setOnTabChangedListener(this);

		tabHost.setBackgroundResource(R.drawable.tabs_behind_background);
		tabHost.getTabWidget().setBackgroundResource(R.drawable.tabs_behind_background);

		View musicTabView = createTabView(R.string.tab_music, musicButtonDrawable);
		tabHost.addTab(tabHost.newTabSpec("musictab1")
		.setIndicator(musicTabView)
		.setContent(new Intent(this, MusicGroup1Activity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));

		View radioTabView = createTabView(R.string.tab_radio, radioButtonDrawable);
		tabHost.addTab(tabHost.newTabSpec("radiotab2")
		.setIndicator(radioTabView)
		.setContent(new Intent(this, RadioGroup2Activity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));

		// The third tab exists only for the travel app name, so the widget has two or three
		// children and index 1 is the radio tab.
		if (ContextHolder.getAppContext().getString(R.string.app_name).equalsIgnoreCase(ContextHolder.getAppContext().getString(R.string.travel))) {
			View travelTabView = createTabView(travelTextId, R.drawable.ic_tab_travel);
			tabHost.addTab(tabHost.newTabSpec("eqtab3")
			.setIndicator(travelTabView)
			.setContent(new Intent(this, EqGroup3Activity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));
		}

		// Marks every indicator as unselected and then marks tab 0 as selected, because each
		// indicator view carries its own background.
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) 
		{
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_background_off); //unselected
		}
		tabHost.setCurrentTab(0);
		tabHost.getTabWidget().setCurrentTab(0);
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_background_on); //selected

		try {
			// getExtras returns null when the intent has no extras, and the catch turns the
			// resulting NullPointerException into a null value.
			defaultNowPlayingBar = getIntent().getExtras().getString("defaultnpbar");
		}
		catch(Exception e) {
			defaultNowPlayingBar = null;
		}

		if(defaultNowPlayingBar != null) {
			Nowplayingbar.showDefault();
		}

		try {
			gotoMusicExtra = getIntent().getExtras().getString("gotomusic");
		}
		catch(Exception e) {
			gotoMusicExtra = null;
		}
		if(gotoMusicExtra != null) {
			// Selecting tab 1 and then tab 0 forces the music tab to be switched in again even
			// when it is already current.
			tabHost.setCurrentTab(1);
			tabHost.setCurrentTab(0);
		}
		try {
			gotoRadioExtra = getIntent().getExtras().getString("gotoradio");
		}
		catch(Exception e) {
			gotoRadioExtra = null;
		}
		if(gotoRadioExtra != null) {
			// Applied after the music check, so when both extras are present the radio tab ends up
			// selected.
			tabHost.setCurrentTab(1);
		}
		
		AppRater.checkAndPrompt(this);

		// Clicking the music tab, even when it is already selected, requests a reload and then
		// toggles tabs so that MusicGroup1Activity resumes and relaunches its main screen.
		getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicGroup1Activity.requestReload();
				tabHost.setCurrentTab(1);
				tabHost.setCurrentTab(0);
			}
		});

		// Clicking the radio tab empties the cached radio lists before the browse page is queued.
		getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioGroup2Activity.clearRadioLists();
				// This stores the browse URL as the pending station. RadioGroup2Activity.onResume
				// applies it when the toggle below resumes the radio tab. A new builder reads the
				// account and station settings as they are now.
				RadioGroup2Activity.setPendingRadioStation(new IP_Builder().getBrowseUrl(ContextHolder.getAppContext()));
				tabHost.setCurrentTab(0);
				tabHost.setCurrentTab(1);
			}
		});
		
		//Bind to MediaService
		serviceToken = MediaUtils.bindToService(this, this);

		//Start up the Recurring Events to begin watching.
		AppLog.warn("HOME", "Initializing Recurring Events Service.");
		// Keeps running in the background until stopAllServices stops it.
		startService(new Intent(this, RecurringEvent.class));

		initLocation();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	/**
	 * Losing the media service connection closes Home.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so the next onResume reads its gotomusic extra; without this,
		// getIntent would still return the intent that started the activity.
		setIntent(intent);
		logDebug("message 222222 = " + intent.getStringExtra("gotomusic"));
	}

	@Override
	public void onResume() {
		super.onResume();

		logDebug("-- onResume --");

		//if some outside force is stopping us, shut down all potentially running threads.
		exitIfRequested();
		
		//Start picking up again with the recurring events.
		recurringEvent = RecurringEvent.getInstance();
		recurringEvent.onAppForeground(true);
				
		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		Bundle extras = getIntent().getExtras();
		logDebug("EXTRAS = " + extras);
		if(extras != null) {
			gotoMusicExtra = extras.getString("gotomusic");
			// Removed after it is read, so a later resume with the same intent does not reload the
			// music tab again.
			getIntent().removeExtra("gotomusic");
		}
		logDebug("GOTOMUSIC = " + gotoMusicExtra);
		if(gotoMusicExtra != null) {
			MusicGroup1Activity.requestReload();
			tabHost.setCurrentTab(1);
			tabHost.setCurrentTab(0);
			gotoMusicExtra = null;
		}
		else {
			logDebug("GOTOMUSIC NOPE");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		logDebug("onDestroy");

		// Cleared so that the next Home to be created does not run hardExit because of a request
		// that this teardown already covers.
		exitRequested = false;
		
		try {
			stopAllServices(ContextHolder.getAppContext());	
		} catch (Exception e) {
			AppLog.error("HOME", "Problem trying to stop all services.");
		}

		MediaUtils.unbindFromService(serviceToken);
		AppLog.debug("HOME", "::::::::::::: Home is UNBINDING from mService!!!!!!");
	}

	/**
	 * Acts only while the radio tab, index 1, is showing: it queues the current browse URL and
	 * toggles tabs so RadioGroup2Activity resumes and applies it. Any exception is caught,
	 * including one from tabHost still being null, so a call made too early does nothing.
	 */
	public static void reloadRadioTab() {
		try {
			if(tabHost.getCurrentTab() == 1) {
				// A new builder reads the account and station settings as they are now.
				ipBuilder = new IP_Builder();
				if(ipBuilder != null) {
					RadioGroup2Activity.setPendingRadioStation(ipBuilder.getBrowseUrl(ContextHolder.getAppContext()));
					tabHost.setCurrentTab(0);
					tabHost.setCurrentTab(1);
				}
			}
		}
		catch(Exception e) {

		}
	}

	/**
	 * Inflates the shared tab indicator layout and fills in its label and icon; it uses the
	 * tabHost context, so tabHost must already be set.
	 */
	public View createTabView(final int textId, final int drawableId) {
		View view = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		ImageView iv = (ImageView) view.findViewById(R.id.tabsImage);
		iv.setBackgroundResource(drawableId);
		tv.setText(getString(textId));
		return view;
	}

	@Override
	public void onTabChanged(String tabId) {
		logDebug("Tab is: " + tabId);
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) 
		{
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_background_off);
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundResource(R.drawable.tab_background_on);
		currentTabTag = tabId;
	}

	/**
	 * Needs onTabChanged to have run at least once, because currentTabTag starts null.
	 */
	public static String getCurrentTabTag() {
		return currentTabTag.toString();
	}
	
	/**
	 * Selecting tab 1 and then tab 0 switches the music tab in again, the same sequence onResume
	 * uses, but without requesting a reload.
	 */
	public static void switchToMusic() {
		AppLog.debug("HOME", "settoMUSIC");
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(0);
	}
	
	/**
	 * Sends the reset command string through the shared MediaUtils and returns true.
	 */
	public static boolean resetPlayback() {
		getMediaUtils().setNowPlaying("com.zendanor.denonaudio.musicservicecommand.reset");
		
		return true;
	}
	
	private static void logDebug(String message) {
		if (debugLogging) {
			AppLog.debug("HOME", message);
		}
	}
	
    /**
     * Creates the GPS tracker once per Home instance. When a location is available, it logs the
     * location, saves latitude and longitude to the preferences and starts a country name lookup
     * for it.
     */
    private void initLocation() {
        if (gpsTracker == null) {
            gpsTracker = new GPSTracker(this);
            if (gpsTracker.canGetLocation()) {
                String locString = "LAT: " + Double.toString(gpsTracker.getLatitude()) + ", LONG: " + Double.toString(gpsTracker.getLongitude());
                AppLog.debug("location-debug", locString);
                if (locString != null) {
                    PrefsActivity.saveLatitude(gpsTracker.getLatitude());
                    PrefsActivity.saveLongitude(gpsTracker.getLongitude());
                    GeoCoderHelper geoHelper = new GeoCoderHelper();
                    geoHelper.fetchCountryName(DENONApplication.getAppContext(), gpsTracker.getLocation());
                }
            } else {
                // a missing location permission on Android 6.0 (API Level 23) or higher is silently ignored
                if (AppInfo.isSdkAtLeast(Build.VERSION_CODES.M) && !hasLocationPermission()) {
                }
            }
        }
    }

    /**
     * Checks only the coarse location permission, for the calling process or this one.
     */
    private boolean hasLocationPermission() {
        return ContextHolder.getAppContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
