/*
 * Runs as a background service that, once created, walks a fixed chain of startup steps and then
 * decides when advertisement campaigns are shown. Each step posts a what code to messageHandler
 * when it finishes, and the handler starts the next one: device ID, locale, Bluetooth media-button
 * registration, TuneIn cover-art registration, and finally an AsyncTask artist scan. That scan
 * saves the artist list as JSON in preferences and reports progress through eventHandler
 * broadcasts. Campaign dictionaries come from AdvertisementServer; once onCampaignKeysLoaded
 * stores the keys, the trigger methods run each campaign through shouldShowAd and record reminders
 * and views back into its dictionary. Full-screen ads open as an activity and banners go out as a
 * broadcast, while the scanning flag and the instance reference are static so other classes read
 * them directly.
 */
package com.zendanor.denonaudio.ads;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zendanor.denonaudio.AppEventListener;
import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.PrefsActivity;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.model.AudioTrack;
import com.zendanor.denonaudio.model.SearchEntry;
import com.zendanor.denonaudio.bluetooth.MediaButtonIntentReceiver;
import com.zendanor.denonaudio.musicactivities.ArtistList;
import com.zendanor.denonaudio.radio.IP_Builder;
import com.zendanor.denonaudio.radio.RadioCoverArtActivity;
import com.zendanor.denonaudio.tabs.Home;
import com.zendanor.denonaudio.utils.MediaUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecurringEvent extends Service implements AppEventListener {
	private static final String TAG = "::RecurringEvents::";
	/**
	 * Names of the campaigns from the last successful key lookup; stays null until
	 * onCampaignKeysLoaded succeeds, and while it is null both campaign checks do nothing.
	 */
	JSONArray campaignKeys;
	Boolean debugMode = false;
	int eventCount = 0;
	Thread worker = null;
	/** The looper of the latest delayed prompt's thread (whichever instance started it), which waits on it for image loads. */
	static volatile Looper promptLooper = null;
	boolean running = false;
	boolean paused = false;
	/**
	 * Preference key under which the artist JSON array is saved in DenonSharedPrefs and read back
	 * by loadArtistsFromPrefs.
	 */
	private static String artistArrayKey = "ARTIST_ARRAY";
	public final ArrayList<AudioTrack> artists = new ArrayList<AudioTrack>();
	/**
	 * Static so isScanning and other classes see one shared flag; the scan task, scanAllArtists
	 * and eventHandler all set it, and the UI learns of changes through the scanning broadcast.
	 */
	public static boolean scanning = false;
	public ArrayList<AudioTrack> artistsList = new ArrayList<AudioTrack>();
	/**
	 * Filled and sorted by updateSongList; only its size is used, as songCount.
	 */
	private ArrayList<SearchEntry> songs = new ArrayList<SearchEntry>();
	public int songCount = 0;
	private ArrayList<AudioTrack> mediaArtists = new ArrayList<AudioTrack>();
	public int artistCount = 0;
	
	/**
	 * Volatile so the double-checked lock in getInstance sees a fully published reference;
	 * onCreate overwrites it with the instance the system created.
	 */
	private static volatile RecurringEvent instance = null;	
	Intent refreshIntent;
	Intent scanIntent;
	private MediaUtils appState;

	AdvertisementServer adServer;
	Boolean adsEnabled = false;	
	IP_Builder ipBuilder;
	RadioCoverArtActivity coverArtActivity;
	/**
	 * Defaults for the show rules in shouldShowAd; the first four can be overridden per campaign
	 * by the matching key in its dictionary. Day counts become milliseconds through the
	 * lengthOfDay preference, so with the default of 1 and a normal day the first-launch wait is
	 * 86,400,000 ms.
	 */
	Integer daysUntilPrompt = 1;
	Integer defaultCount = 0;
	Integer significantEventsUntilPrompt = -1;
	Integer timeBeforeReminding = 7;
	Integer alternativeActionThreshold = 0;
	Integer defaultDays = 7;
	Integer defaultReminderDays = 7;
	JSONObject currentCampaign = null;
	/**
	 * Set by onBannerLookupComplete: true after a banner dictionary is broadcast, false when the
	 * lookup reports failure.
	 */
	Boolean bannerVisible = false;
	/**
	 * Snapshot of Home.canShowAds taken in onCreate; the ad paths call Home.canShowAds again
	 * instead of reading this.
	 */
	public static boolean homeShowing = false;
	/**
	 * Default preferences of the app context, built when the instance is constructed; shouldShowAd
	 * reads the lengthOfDay entry from it.
	 */
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ContextHolder.getAppContext());
	SharedPreferences.Editor prefsEditor = preferences.edit();
	MediaButtonIntentReceiver mediaButtonReceiver = new MediaButtonIntentReceiver();
	ArtistList artistListView = new ArtistList();
	
	
	/**
	 * Step one of the startup chain, run on its own thread from startDeviceIdThread. A device ID
	 * is generated only when the stored one reads NOT_SET, so later launches keep the same ID.
	 * Posting what 0 to messageHandler hands control back to that handler's thread, which starts
	 * step two.
	 */
	public Runnable deviceIdRunnable = new Runnable() {
		   public void run() {			    
			    logMessage("Checking / Saving Device ID");
				if (PrefsActivity.getUniqueUuid().equals("NOT_SET")) {
					PrefsActivity.generateUniqueUuid();
					logMessage("Obtained and saved the devide ID");
				} else {
					logMessage("Device ID is already set... Here it is: " + PrefsActivity.getUniqueUuid());
				}
				
				Message msg = Message.obtain();		
				msg.what = 0;
				messageHandler.sendMessage(msg);
		   }
	};
	
	/**
	 * Handler for scan status; built without a looper, it uses the looper of the thread
	 * constructing the service, so broadcasts go out from that thread even when the scan task
	 * posts from the background. Every case first drops any what-0 messages still queued. So when
	 * scanAllArtists posts one 0 per artist faster than they are handled, most are discarded
	 * instead of each sending its own scanning broadcast.
	 */
	private Handler eventHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
	        	case 0:
	        		removeMessages(0);
	        		scanning = true;
	        		sendScanningBroadcast(true);
	        	break;	        	
				case 1:
					removeMessages(0);
					scanning = false;
					sendScanningBroadcast(false);
				break;
				case 2:
					removeMessages(0);
					sendRefreshBroadcast();
				break;          
                default:
                    super.handleMessage(msg);
        	break;
            }
        }
    };
	
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}
	
	/**
	 * Lazily fetches the shared MediaUtils from DENONApplication and caches it; scanAllArtists
	 * goes through this to build artwork URIs.
	 */
	private MediaUtils getAppState() {
		if (appState == null) {
			appState = DENONApplication.getMediaUtils();
		}
		return appState;
	}
	
	@Override
	public void onCreate() {
		// Runs when the system creates the service. It registers this object as the static
		// instance, starts AdvertisementServer only when a network is connected, then begins the
		// startup chain through runFirstLaunch. The steps continue asynchronously, so onCreate
		// returns before they finish.
		super.onCreate();
		logMessage("** Recurring Event onCreate *******************>");	
		
		homeShowing = Home.canShowAds();
		
		instance = this;
		ipBuilder = new IP_Builder();
		coverArtActivity = new RadioCoverArtActivity();
		artistListView = new ArtistList();
		appState = getAppState();
		refreshIntent = new Intent("com.zendanor.denonaudio.REFRESHEVENT");
		scanIntent = new Intent("com.zendanor.denonaudio.SCANNINGEVENT");
		
		
		if (debugMode) {
			Toast.makeText(ContextHolder.getAppContext(), "Service Started", Toast.LENGTH_SHORT).show();
		}
		
		PrefsActivity.initProductType();	
	
		campaignKeys = null;
		// Without a connection the ad server is not started here; onAppForeground tries again
		// later when a network is available and the server is not running.
		if (MediaUtils.isNetworkConnected()) {
			logMessage("DEBGUG THIS 9");
			this.startService(new Intent(ContextHolder.getAppContext(), AdvertisementServer.class));
		}
		// Taken whether or not the service was started above, since the trigger, banner and save
		// paths all call methods on adServer.
		adServer = AdvertisementServer.getInstance(ContextHolder.getAppContext());		
		logMessage("<<<<<<<<<<<< Before run_event_items");
		runFirstLaunch();	
		logMessage("<<<<<<<<<<<< AFTER run_event_items");	
		logMessage("Going to run applaunched now!");	
	}

	@Override
	public void onDestroy() {
		// Only part-time Bluetooth mode "1" unregisters the media button receiver here; with mode
		// "2" the receiver stays registered after the service stops. A failed unregister is logged
		// and does not stop the shutdown.
		if (PrefsActivity.getBluetoothMode().equals("1")) {
			try {
				logMessage("Unregistering Bluetooth Receiver");
				AudioManager am=(AudioManager)ContextHolder.getAppContext().getSystemService(Context.AUDIO_SERVICE);
				am.unregisterMediaButtonEventReceiver(new ComponentName(
						ContextHolder.getAppContext().getPackageName(), 
						MediaButtonIntentReceiver.class.getName()));
			} catch (Exception e) {
				AppLog.error(TAG, "Error trying to unreg bluetooth when shuttong down recurringevent.");
			}	
		}
		
		
		// Stops the ad server that onCreate or onAppForeground started.
		this.stopService(new Intent(ContextHolder.getAppContext(), AdvertisementServer.class));
		this.stopSelf();
		if (debugMode) {
			Toast.makeText(ContextHolder.getAppContext(), "Service Destroyed", Toast.LENGTH_SHORT).show();
		}
		logMessage("OnDestroy");
		super.onDestroy();
	}
	
	public void runFirstLaunch() {
		// Check Launch Date
		// If there is no launch date saved yet
		// then this is the first run
		if (PrefsActivity.getFirstLaunchDate() == null) {
			logMessage("First Launch Date is BLANK");
			logMessage("This must be the very first run.");
			PrefsActivity.recordFirstLaunch();
			logMessage("We just set the First Launch Date To: " + PrefsActivity.getFirstLaunchDate());
			
			// Set the default Bluetooth options in the dialog
			// which will save a default as needed.
			PreferenceManager.setDefaultValues(this, R.xml.bluetoothprefs, false);
			
			// Exactly API level 10 gets setMp3Formats; every other level, older or newer, gets the
			// default formats.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
				PrefsActivity.setMp3Formats();
			} else {
				PrefsActivity.setDefaultFormats();
			}
		} else {
			logMessage("First Launch Date was found... good... moving on...");		
		}
		// Check Device ID 
		// And create it if needed
		
		startDeviceIdThread();
	}
	
	/**
	 * Runs deviceIdRunnable off the calling thread so the preference and ID work does not block
	 * onCreate.
	 */
	private void startDeviceIdThread() {
		Thread thread = new Thread(deviceIdRunnable);
        thread.start();
	}
	
	/**
	 * Step two: detects and saves the locale on a new thread, then posts what 1 so messageHandler
	 * runs step three on its own thread.
	 */
	private void checkLanguageSettings() {
		new Thread() {		
			public void run() {						
				logMessage("Checking Lanuguage Settings.");
				
				PrefsActivity.detectAndSaveLocale();
				logMessage("Saved language / locale as: " + PrefsActivity.getLocale());
								
				Message msg = Message.obtain();		
				msg.what = 1;
				messageHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Step three does no work of its own; it only posts what 3, which leads messageHandler to
	 * setupBluetooth.
	 */
	private void startStepThree() {
		Message msg = Message.obtain();		
		msg.what = 3;
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Step four, run from messageHandler. Without a Bluetooth adapter the media button receiver is
	 * unregistered. With one, the receiver is registered only when Bluetooth is enabled in the app
	 * settings and the mode is "1" or "2"; both modes register the same way and differ only in
	 * onDestroy. Any other mode leaves registration as it is. What 4 is posted in every branch, so
	 * the chain always moves on.
	 */
	private void setupBluetooth() {	
		boolean bluetoothEnabled = PrefsActivity.isBluetoothEnabled();
		String bluetoothMode = PrefsActivity.getBluetoothMode();
				
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			logMessage("No bluetooth support");
			try {
				logMessage("unregging the bluetooth receiver if enabled.");
				AudioManager am=(AudioManager)ContextHolder.getAppContext().getSystemService(Context.AUDIO_SERVICE);
				am.unregisterMediaButtonEventReceiver(new ComponentName(
						ContextHolder.getAppContext().getPackageName(), 
						MediaButtonIntentReceiver.class.getName()));
			} catch (Exception e) {
				AppLog.error(TAG, "Error trying to unregister bluetooth receiver");
			}
		} else {
			logMessage("Bluetooth supported!");
			
			logMessage("Current Bluetooth Mode: " + bluetoothMode);				
			// bluetoothMode Values
			// var 1 = Part time
			// var 2 = Full time
			
			if (bluetoothEnabled) {
				if (bluetoothMode != null && bluetoothMode.equals("1")) {
					logMessage("Mode is 1: Registering bluetooth PART TIME");
					AudioManager am=(AudioManager)ContextHolder.getAppContext().getSystemService(Context.AUDIO_SERVICE);
					am.registerMediaButtonEventReceiver(new ComponentName(
							ContextHolder.getAppContext().getPackageName(), 
							MediaButtonIntentReceiver.class.getName()));
				} else if (bluetoothMode != null && bluetoothMode.equals("2")) {
					logMessage("Mode is 2: Registering bluetooth FULL TIME");
					AudioManager am=(AudioManager)ContextHolder.getAppContext().getSystemService(Context.AUDIO_SERVICE);
					am.registerMediaButtonEventReceiver(new ComponentName(
							ContextHolder.getAppContext().getPackageName(), 
							MediaButtonIntentReceiver.class.getName()));
				}		
			}	else {
				logMessage("Bluetooth is not enabled");
			}
		}
		
		
		Message msg = Message.obtain();		
		msg.what = 4;
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Step five: with a network connection the TuneIn config URL is passed to fetchAlbumArt and
	 * the registration date saved; isTuneInReady returns true, so only the network check gates it.
	 * Exceptions are logged and what 5 is posted regardless.
	 */
	private void registerCoverArt() {
		logMessage("Checking if TuneIn Coverart URL is Registered");
			
		if (MediaUtils.isNetworkConnected() && isTuneInReady()) {
			if (ipBuilder != null && coverArtActivity != null) {						
				try {
					String configURL = ipBuilder.getConfigUrl();
					coverArtActivity.fetchAlbumArt(configURL);
					PrefsActivity.saveTuneInRegisterDate();
				} catch (Exception e) {
					AppLog.error(TAG, "Error trying to get coverart register with Tunein: " + e);
				}
			}											
		}			
		
		Message msg = Message.obtain();		
		msg.what = 5;
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Step six runs on an AsyncTask; its onPostExecute posts what 6, which ends the chain.
	 */
	private void scanArtists() {
		logMessage("Scanning Artists...");
		new ScanArtistsTask(ContextHolder.getAppContext()).execute((Void) null);
	}
	
	/**
	 * Drives the startup chain and the ad callbacks. Each step method posts the next what value
	 * when done: 0 leads to the language step, 1 to step three, 3 to Bluetooth, 4 to cover art, 5
	 * to the artist scan, and 6 ends the chain. Codes 20 to 23 carry ad results, with msg.obj
	 * holding JSON text that is parsed before the matching on-method runs; a parse failure is
	 * logged and the callback is skipped. Code 20 only logs.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {				
		public boolean handleMessage(Message msg) {				
			Boolean success = false;
			
			// An obtained message starts with arg1 at 0, so posts that never set it read as
			// failure; only the ad codes use this flag, with 1 meaning success.
			if (msg.arg1 == 1) {
				success = true;
			} else if (msg.arg1 == 0) {
				success = false;
			}
			
			switch (msg.what) {
				case 0:								
					logMessage("-------------------------------------");
					logMessage("< < < < < STEP ONE COMPLETE > > > > >");
					logMessage("-------------------------------------");
					
					checkLanguageSettings();				
				break;	
				case 1:
					logMessage("-------------------------------------");
					logMessage("< < < < < STEP TWO COMPLETE > > > > >");
					logMessage("-------------------------------------");
					
					startStepThree();
				break;
				case 3:
					logMessage("---------------------------------------");
					logMessage("< < < < < STEP THREE COMPLETE > > > > >");
					logMessage("---------------------------------------");
					
					setupBluetooth();
				break;	
				case 4:
					logMessage("--------------------------------------");
					logMessage("< < < < < STEP FOUR COMPLETE > > > > >");
					logMessage("--------------------------------------");
					
					registerCoverArt();					
				break;	
				case 5:
					logMessage("--------------------------------------");
					logMessage("< < < < < STEP FIVE COMPLETE > > > > >");
					logMessage("--------------------------------------");
					
					scanArtists();
				break;
				case 6:
					logMessage("--------------------------------------");
					logMessage("< < < < < STEP SIX COMPLETE > > > > >");
					logMessage("--------------------------------------");
				break;
				case 20:
					logMessage("----------------------------------------------------------");
					logMessage("< < < < < ADVERTISEMENTCAMPAIGNDICTIONARYCHANGED > > > > >");
					logMessage("----------------------------------------------------------");
				break;
				case 21:
					logMessage("----------------------------------------------------------");
					logMessage("< < < < < ADVERTISEMENTIMAGEDOWNLOADSDIDCOMPLETE > > > > >");
					logMessage("----------------------------------------------------------");
					logMessage("TorF ADVERTISEMENTIMAGEDOWNLOADSDIDCOMPLETE = " + success);
					String imageResultJSONString = msg.obj.toString();
					JSONObject imageResult = null;
					try {
						imageResult = new JSONObject(imageResultJSONString);
					} catch (JSONException e) {
						AppLog.error(TAG, "ERROR: Problem trying to convert the string to JSONObject.");
						e.printStackTrace();
					}			
					if (imageResult != null) {
						onImageDownloadComplete(success, imageResult);	
					} else {
						AppLog.error(TAG, "ERROR: our JSONObject was null in the handler: ADVERTISEMENTIMAGEDOWNLOADSDIDCOMPLETE");
					}
				break;
				case 22:						
					logMessage("----------------------------------------------------------");
					logMessage("< < < < < ADVERTISEMENTSERVERLOOKUPDIDCOMPLETE > > > > >");
					logMessage("----------------------------------------------------------");
										
					String serverLookupResultJSONString = msg.obj.toString();
					JSONArray lookupResults = null;
					try {
						lookupResults = new JSONArray(serverLookupResultJSONString);
					} catch (JSONException e) {
						AppLog.error(TAG, "ERROR: Problem trying to convert the string to JSONArray.");
						e.printStackTrace();
					}	
					
					if (lookupResults != null) {
						onCampaignKeysLoaded(success, lookupResults);
					} else {
						AppLog.error(TAG, "ERROR: our JSONArray was null in the handler: ADVERTISEMENTSERVERLOOKUPDIDCOMPLETE");
					}				
				break;
				case 23:
					logMessage("-------------------------------------------");
					logMessage("< < < < < BANNERLOOKUPDIDCOMPLETE > > > > >");
					logMessage("-------------------------------------------");
					
					String bannerLookupResultJSONString = msg.obj.toString();
					JSONObject bannerDictionary = null;
					try {
						bannerDictionary = new JSONObject(bannerLookupResultJSONString);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					
					if (bannerDictionary != null) {
						onBannerLookupComplete(success, bannerDictionary);
					} else {
						AppLog.error(TAG, "ERROR: our JSONObject was null in the handler: BANNERLOOKUPDIDCOMPLETE");
					}
				break;
				default:
				break;
			}
			return true;
	    }
	});
	
	
	/**
	 * Runs the artist scan off the main thread: doInBackground loads the saved list, counts songs
	 * and artists through MediaStore, and rescans only if isRescanNeeded says so. onPostExecute
	 * then refreshes the UI and finishes the startup chain.
	 */
	private class ScanArtistsTask extends AsyncTask<Void, Void, Boolean>{		
		private Context context;
		 
		public ScanArtistsTask(Context context){
		   this.context = context;
		}
		
		@Override
		protected void onPreExecute() {	
			
		}
		
		@Override
		protected Boolean doInBackground(Void... params){			
			// Any exception in the load, count or scan ends the task with false; onPostExecute
			// does the same work in either case.
			Boolean success = false;	
			
			try {											
				logMessage("artistsArrayList = NULL: " + (artistsArrayList == null));
				logMessage("artistsArrayList = " + artistsArrayList.toString());
				logMessage("artistsArrayList.size = " + artistsArrayList.size());
				
				// try and load the stored artist array.
				loadArtistsFromPrefs();
									
				// try to get the latest artist count and number of songs
				// we are okay to wait here since we are running in a seperate thread.
				updateSongList(ContextHolder.getAppContext());
				updateArtistList(ContextHolder.getAppContext());
				
				if (isRescanNeeded()) {
					// notify the GUI so the menu can show the scanning banner
					scanning = true;	
					// Makes eventHandler broadcast that scanning started before the long
					// per-artist queries begin.
					Message msg = Message.obtain();		
					msg.what = 0;
					eventHandler.sendMessage(msg);	
					
					scanAllArtists();		         				         			
				} else {
					logMessage("Not time to update artist list");
					Message msg = Message.obtain();		
					msg.what = 1;
					eventHandler.sendMessage(msg);
				}   
				
				// In the rescan branch this is the only what-1 post, so it is what turns the
				// scanning state off after scanAllArtists has posted its per-artist 0s.
				Message msg = Message.obtain();		
				msg.what = 1;
				eventHandler.sendMessage(msg);
				
	         	success = true;
			} catch (Exception e) {
				success = false;
			}									
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {	
			artistListView = new ArtistList();
			
			Message refreshMsg = Message.obtain();		
			refreshMsg.what = 2;
			eventHandler.sendMessage(refreshMsg);
			
			logMessage("ArtistScan is complete!");
			
			scanning = false;
				
			Message stepSixMsg = Message.obtain();		
			stepSixMsg.what = 6;
			messageHandler.sendMessage(stepSixMsg);
		}
	}
	
	/**
	 * Returns the instance registered by onCreate. Only when none exists does it construct one
	 * directly, under a class lock with a second null check, so concurrent callers get the same
	 * object.
	 */
	public static RecurringEvent getInstance() {
		if (instance == null) {
			synchronized(RecurringEvent.class) {
				if (instance == null) {
					instance = new RecurringEvent();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Reads the shared static flag set by the scan code and eventHandler.
	 */
	public static boolean isScanning() {
		return scanning;
	}
	
	/**
	 * Reuses one Intent; the SCANNING extra is overwritten on each call, so receivers see the
	 * latest value.
	 */
	private void sendScanningBroadcast(boolean isScanning) {
		logMessage("entered SendScanningBroadCast");
		scanIntent.putExtra("SCANNING", isScanning);
		scanIntent.setAction("com.zendanor.denonaudio.SCANNINGEVENT");
		sendBroadcast(scanIntent);
	}
	
	/**
	 * Broadcasts refreshIntent, whose action was set in onCreate, with REFRESH set to true;
	 * eventHandler sends it once per finished scan task.
	 */
	private void sendRefreshBroadcast() {
		logMessage("entered SendRefreshBroadCast");
		refreshIntent.putExtra("REFRESH", true);
		scanIntent.setAction("com.zendanor.denonaudio.REFRESHEVENT");
		sendBroadcast(refreshIntent);
	}
	
	/**
	 * Stores the array as one JSON string under keyString in the private prefs file prefsName.
	 * commit writes synchronously, so this blocks the calling thread, which here is the scan
	 * task's background thread.
	 */
	public static void saveArtistArray(Context context, String prefsName, String keyString, JSONArray array) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(keyString, array.toString());
		editor.commit();
	}
	
	/**
	 * A missing key yields an empty array, which loadArtistsFromPrefs treats as nothing saved;
	 * text that is not a JSON array throws JSONException to the caller.
	 */
	public static JSONArray loadArtistArray(Context context, String prefsName, String keyString) throws JSONException {
		JSONArray retval = new JSONArray();
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if (prefs.contains(keyString)) {
			String tempString = prefs.getString(keyString, "");
			retval = new JSONArray(tempString);
		} else {
			// This will often find nothing the very first time
			// we run the app due to the fact that there are no saved artists.
			// It is normal for this to happen and does not signify an
			// error or any kind of problem.
			AppLog.debug(TAG,
					"Could not find artists stored in shared preferences! Maybe this is our first run or someone cleared the cache?");
		}
		return retval;
	}
	
	/**
	 * Rebuilds artistsArrayList from the saved JSON, using the keys scanAllArtists writes: name,
	 * album_count, artistId and album_art_URI. An empty or unreadable array leaves the list as it
	 * was, so isRescanNeeded then decides from its current size. A key missing from an entry
	 * leaves that property at the AudioTrack default.
	 */
	private void loadArtistsFromPrefs() {
		JSONArray tempArr = new JSONArray();
		try {
			tempArr = loadArtistArray(ContextHolder.getAppContext(), "DenonSharedPrefs", artistArrayKey);
		} catch (JSONException e) {
			e.printStackTrace();
			tempArr = new JSONArray();
		}
		
		logMessage("ArrayLength = " + tempArr.length());
		if (tempArr.length() > 0) { // we have stored artists! - time to begin...
			logMessage("We have stored artists! - time to begin...");
			// Cleared only when saved data exists, so entries are replaced rather than appended.
			artistsArrayList.clear();
			logMessage("ArtistArray should be clear...? = " + (artistsArrayList.size() == 0));
			for (int i = 0; i < tempArr.length(); i++) {
				
				AudioTrack artist = new AudioTrack();
				JSONObject tmpEntry = null;
				try {
					tmpEntry = tempArr.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (tmpEntry.has("name")) {
						try {
							artist.setTitle(tmpEntry.getString("name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
				if (tmpEntry.has("album_count")) {
					try {
						artist.setCount(tmpEntry.getInt("album_count"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if (tmpEntry.has("artistId")) {
					try {
						artist.setId(tmpEntry.getLong("artistId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// An artist saved without art holds an empty string, which parses to an empty Uri
				// rather than null on reload.
				if (tmpEntry.has("album_art_URI")) {
					try {
						artist.setUri(Uri.parse(tmpEntry.getString("album_art_URI")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}			
				
				artistsArrayList.add(artist);
			}			
		} else {
			logMessage("ArrayLength is EMPTY!");
		}
	}
	
	/**
	 * Persists the array plus the song count and list size; on the next run, isRescanNeeded
	 * compares fresh counts against these two stored numbers.
	 */
	private void saveArtistsToPrefs(JSONArray arr) {		
		saveArtistArray(ContextHolder.getAppContext(), "DenonSharedPrefs", artistArrayKey, arr);
		logMessage("Saved Artist Array to Preferences");
		
		logMessage("I THINK WE WROTE THE FILE FINE!");
		logMessage("....");					
		PrefsActivity.saveNumberOfSongs(songCount);
		logMessage("....");
		PrefsActivity.saveNumberOfArtists(artistsArrayList.size());
		logMessage("....");
	}
	
	/**
	 * Rescan triggers, checked in order: no list, an empty list, an artist count different from
	 * the stored one, or a song count different from the stored one. Example: 120 stored artists
	 * and 121 found by updateArtistList gives true, while equal counts on both fields give false.
	 * The counts must be refreshed by updateSongList and updateArtistList before this is called.
	 */
	private boolean isRescanNeeded() {
		boolean needsRescan = true;
		
		logMessage("Is it time to rescan?");
		
		if (artistsArrayList == null) {
			logMessage("YES 1");
			logMessage("artistsArrayList.size() = NULL, rescanning...");
			return true;
		} else if (artistsArrayList.size() <= 0) {
			logMessage("YES 2");
			logMessage("artistsArrayList.size() = 0, rescanning...");
			return true;
		} else if (artistCount != getStoredArtistCount()) {
			logMessage("YES 3");
			logMessage("Size of ArtistList has changed, rescanning...");
			logMessage("Stored number of Artists = " + getStoredArtistCount());
			logMessage("Current number of Artists = " + artistCount);
			logMessage("Size of artistsArrayList = " + artistsArrayList.size());
		} else if (songCount != getStoredSongCount()) {
			logMessage("YES 4");
			logMessage("Number of Songs has changed, rescanning...");
			logMessage("Stored number of Songs = " + getStoredSongCount());
			logMessage("Current number of Songs = " + songCount);
		} else {
			needsRescan = false;
			logMessage("NO");
			logMessage("No Need To Rescan");
		}
		
		return needsRescan;
	}
	
	private int getStoredSongCount() {
		return PrefsActivity.getNumberOfSongs();
	}
	
	private int getStoredArtistCount() {
		return PrefsActivity.getNumberOfArtists();
	}
	
	/**
	 * Counts music tracks: rows whose IS_MUSIC column, index 5 in the projection, equals 1 become
	 * SearchEntry items. These are sorted by their natural order and each gets a rank equal to its
	 * sorted position. songCount is set from the kept rows, and a null cursor gives zero.
	 */
	private void updateSongList(final Context context) {
		logMessage("IN UPDATESONGLIST");
		Cursor c = null;

		// Cleared first so repeated calls do not accumulate entries from earlier runs.
		songs.clear();

		c = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] {
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ALBUM, 
						MediaStore.Audio.Media.ARTIST, 
						MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.DURATION, 
						MediaStore.Audio.Media.IS_MUSIC},
					null, null, null);
		
		if (c == null) {
			songCount = 0;
			logMessage("No Songs Found");
		} else {
			c.moveToFirst();
			
			while(c.moveToNext())
				if(c.getInt(5) == 1)
					songs.add(new SearchEntry(c));
			Collections.sort(songs);
			songCount = songs.size();
			for (int i = 0; i < songCount; i++) {
				songs.get(i).rank = i;
			}
			
			logMessage("Total Number of Songs: " + songCount);
			
			c.close();
		}
	}
	
	/**
	 * Reads the rows of the MediaStore artists table into mediaArtists and sets artistCount to
	 * their number. This list serves the count and logging, not the saved artist list, and a null
	 * cursor gives zero.
	 */
	private void updateArtistList(final Context context) {
		logMessage("IN UPDATEARTISTLIST");
		
		final String artist = MediaStore.Audio.Artists.ARTIST;
		final String numAlbum = MediaStore.Audio.Artists.NUMBER_OF_ALBUMS;
		final String key = MediaStore.Audio.Artists.ARTIST_KEY;
		final String id = "_ID";
		Cursor c = null;
				
		mediaArtists.clear();
		
		c = context.getContentResolver().query(
				MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
				new String[] { artist, numAlbum, key, id }, 
				null, null,	null);
		
		if (c != null) {
			c.moveToFirst();
			int count = 1;
			
			// Reads the row first and moves after, so the row placed by moveToFirst is included;
			// the loop stops when moveToNext reports no further row.
			while (true) {
				String currentArtist = c.getString(c.getColumnIndexOrThrow(artist));
				int albumCount = c.getInt(c.getColumnIndexOrThrow(numAlbum));
				long artistId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));

				AudioTrack track = new AudioTrack();
				track.setTitle(currentArtist);
				logMessage("Artist: " + currentArtist + "    Count: " + count++);
				track.setCount(albumCount);
				track.setId(artistId);			
				
				mediaArtists.add(track);
				
				if (!c.moveToNext()) {
					break;
				}
			}
			artistCount = mediaArtists.size();
			
			int listCount = 1;
			for (int i = 0; i < artistCount; i++) {
				logMessage("ARTIST: " + mediaArtists.get(i).getTitle() + "   Count: " + listCount++);				
			}
			logMessage("Total Number of Artists: " + artistCount);
			
			listCount = 1;						
			for (int i = 0; i < artistsArrayList.size(); i++) {
				logMessage("Artist - " + artistsArrayList.get(i).getTitle() + "    Count: " + listCount++);
			}
			logMessage("Total Number of Artists: " + artistCount);
			
			c.close();
		} else {
			artistCount = 0;
			logMessage("No Artists Found");
		}
	}
	
	/**
	 * Full rescan, run on the scan task's thread. For each MediaStore artist it looks up that
	 * artist's albums and takes the first album with an artwork URI as the artist's image. It then
	 * appends an AudioTrack to artistsArrayList and a matching JSON entry to an array. At the end
	 * the array and counts are saved through saveArtistsToPrefs, which loadArtistsFromPrefs reads
	 * on later runs.
	 */
	public void scanAllArtists() {
		
	         logMessage("WE ARE SCANNING ARTISTS!");
	         
	         scanning = true;
	          
	         // Cleared up front, so readers of artistsArrayList see a partial list while the scan
	         // is running.
	         artistsArrayList.clear();
	         	           
	         // try to locate all artists and add them to an AudioTrack
	         // along with album art URI
	         final String artist = MediaStore.Audio.Artists.ARTIST;
	         final String numAlbum = MediaStore.Audio.Artists.NUMBER_OF_ALBUMS;
	         final String key = MediaStore.Audio.Artists.ARTIST_KEY;
	         final String id = "_ID";
	         
	         Uri artistContentUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
	         
	         String[] proProjection = new String[] {
	             artist,
	             numAlbum,
	             key,
	             id
	         };

	        Cursor c = ContextHolder.getAppContext().getContentResolver().query(artistContentUri, proProjection, null, null, null);
	         
	        JSONArray arr = new JSONArray();
        
	        while (c.moveToNext()) {
	        	   // One what-0 per artist keeps the scanning state asserted; eventHandler drops
	        	   // the surplus that is still queued.
	        	   Message msg = Message.obtain();		
	         		msg.what = 0;
	         		eventHandler.sendMessage(msg);
	         		
	     
	             String ArtistName = c.getString(c.getColumnIndexOrThrow(artist));
	             int AlbumCount = c.getInt(c.getColumnIndexOrThrow(numAlbum));
	             long ArtistID = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
	             
	     
	        // Get an image for the artist from the first of their albums that has one
	         String           proAlbumProjection[]     = new  String[] {
	             MediaStore.Audio.Albums._ID,
	             MediaStore.Audio.Albums.ALBUM
	         };

	         // get the list of the Artist own albums
	         Uri artistIdContentUri = MediaStore.Audio.Artists.Albums.getContentUri("external", ArtistID);
	         Cursor albumCursor = ContextHolder.getAppContext().getContentResolver().query(artistIdContentUri, proAlbumProjection, null, null, null);

	         int albumColumn = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
	         Uri ArtistArtURI = null;
	         boolean found_artist_image = false;

	         // Stops at the first album whose getArtworkUri is non-null; if none has one,
	         // ArtistArtURI stays null and the item is added without art.
	         if(albumCursor.moveToFirst()) {
	             do {
	           	   int album_ID = albumCursor.getInt(albumColumn);
	           	  
	           	   logMessage("album_ID =============== " + album_ID);
	           	   //Sets up the Uri that points to the album art for the given album id
	           	   Uri artworkUri = getAppState().getArtworkUri(album_ID);
	           	   if (artworkUri != null) {
	           		   ArtistArtURI = artworkUri;
	           		   found_artist_image = true;
	           	   }
	           	   logMessage("have a cover?..." + found_artist_image);
	             } while (!albumCursor.isClosed() && albumCursor.moveToNext() && !found_artist_image);
	        } //cursor found any albums for this artist
	         
	        								              
	         albumCursor.close();	         
	         
				AudioTrack item = new AudioTrack();
				item.setTitle(ArtistName);
				item.setCount(AlbumCount);
				item.setId(ArtistID);
				item.setUri(ArtistArtURI);
										
				logMessage("Setting ++ Artist: " + ArtistName + " -- to count: " + AlbumCount + " -- ID: " + ArtistID);
				logMessage("Setting ++ Artist Art URI: " + ArtistArtURI);
										         
				artistsArrayList.add(item);
				
				
				// span our JSONObject
				JSONObject tmpentry = new JSONObject();
				
				// Replaced only after the AudioTrack already holds null, so the in-memory item
				// keeps null while the saved entry gets an empty string.
				if (ArtistArtURI == null) {
					ArtistArtURI = Uri.parse("");
				}
				
				try {
					tmpentry.put("artistId", ArtistID);
					tmpentry.put("name", ArtistName);
					tmpentry.put("album_count", AlbumCount);
					tmpentry.put("album_art_URI", ArtistArtURI.toString());
				} catch(JSONException e) {
					e.printStackTrace();
				}
				
				arr.put(tmpentry);	
	        }
	        
	        logMessage("HERE IS MY JSON ARRAY: " + arr);
	        // If we got here.. the scan probably finished
			// so save the artists to preferences.
			saveArtistsToPrefs(arr);
	        
	       c.close();       
	}
	

	private Boolean isTuneInReady() {
		return true;
	}
	
	/**
	 * Decides whether one campaign dictionary passes every show rule, and the first failing rule
	 * makes it return false. With adsEnabled true it returns true without checking any rule.
	 * Otherwise the order is: exclusion flag, banner view count, cease-after-view, release date,
	 * end date, days since first launch, significant events, declined reminder, then days since
	 * the last reminder. A missing key usually makes the get call throw; that is caught and leaves
	 * the zero, false or null default in place.
	 */
	private Boolean shouldShowAd (JSONObject item) {
		Boolean retval;
		
		logMessage("A");
		
		if (debugMode) {
			String displayType = null;
			String placement = null;
			try {
				displayType = item.getString(AdvertisementServer.RECURRING_EVENT_DISPLAY_TYPE);
				placement = item.getString(AdvertisementServer.RECURRING_EVENT_PLACEMENT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			logMessage("displayType: " + displayType + ", placement: " + placement);
		}	
		
		logMessage("B");
		
		if (item == null && debugMode) {
			AppLog.debug(TAG, "##### RecurringEvent - skipping because there is no advertisement campaign dictionary #####"); 
			logMessage("************ Returning FALSE HERE - 1");
			retval = false;
		} else {
			logMessage("C");
			
			if (adsEnabled) {
				retval = true;
			} else {
				logMessage("D");
				// give default values to a few preferences
				Integer daysUntilPrompt = this.daysUntilPrompt;
				Integer significantEventsUntilPrompt = this.significantEventsUntilPrompt;
				Integer timeBeforeReminding = this.timeBeforeReminding;
				Integer tmp;
				
				// then check if we can override them
				logMessage("INITIAL daysUntilPrompt " + daysUntilPrompt);
				logMessage("INITIAL significantEventsUntilPrompt " + significantEventsUntilPrompt);
				logMessage("INITIAL timeBeforeReminding " + timeBeforeReminding);
				
				if (item.has(AdvertisementServer.RECURRING_EVENT_DAYS_UNTIL_PROMPT)) {
					try {
						tmp = item.getInt(AdvertisementServer.RECURRING_EVENT_DAYS_UNTIL_PROMPT);
						daysUntilPrompt = tmp;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (item.has(AdvertisementServer.RECURRING_EVENT_SIGNIFICANT_EVENTS_UNTIL_PROMPT)) {
					try {
						tmp = item.getInt(AdvertisementServer.RECURRING_EVENT_SIGNIFICANT_EVENTS_UNTIL_PROMPT);
						significantEventsUntilPrompt = tmp;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (item.has(AdvertisementServer.RECURRING_EVENT_TIME_BEFORE_REMINDING)) {
					try {
						tmp = item.getInt(AdvertisementServer.RECURRING_EVENT_TIME_BEFORE_REMINDING);
						timeBeforeReminding = tmp;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// When the flag is true, the check ends before any view or date rule is tried.
				if (item.has(AdvertisementServer.RECURRING_EVENT_CAMPAIGN_IS_EXCLUDED)) {
					Boolean tmpExcluded = false;
					try {
						tmpExcluded = item.getBoolean(AdvertisementServer.RECURRING_EVENT_CAMPAIGN_IS_EXCLUDED);
					} catch (JSONException e) {
						AppLog.error(TAG, "Error trying to get boolean RECURRING_EVENT_CAMPAIGN_IS_EXCLUDED --> " + e);
						e.printStackTrace();
					}
					if (tmpExcluded) {
						if (debugMode) {
							AppLog.debug(TAG, "##### RecurringEvent - skipping because this advertisement campaign has been excluded by another campaign #####");
						}
						return false;
					}
				}
				
				logMessage("AFTER daysUntilPrompt " + daysUntilPrompt);
				logMessage("AFTER significantEventsUntilPrompt " + significantEventsUntilPrompt);
				logMessage("AFTER timeBeforeReminding " + timeBeforeReminding);
				
				String displayType = null;
				try {
					displayType = item.getString(AdvertisementServer.RECURRING_EVENT_DISPLAY_TYPE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String displayTypeBannerValue = AdvertisementServer.DISPLAY_TYPE_BANNER;
				
				// Banner-only rule: once the view count kept by recordBannerView exceeds the
				// threshold, the banner stops. Example: with the field default of 0, a view count
				// of 1 returns false, so with defaults a banner shows until its first recorded
				// view. A missing view count reads as 0.
				if ( (displayType != null) && (displayType.equalsIgnoreCase(displayTypeBannerValue)) ) {	
					int alternativeActionAllowedAfterThisManyViews = 0;
					
					try {
						tmp = item.getInt(AdvertisementServer.RECURRING_EVENT_VIEW_COUNT);
						alternativeActionAllowedAfterThisManyViews = tmp;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					int alternativeActionThreshold = this.alternativeActionThreshold;
					if (item.has(AdvertisementServer.RECURRING_EVENT_ALTERNATIVE_ACTION_THRESHOLD)) {
						try {
							tmp = item.getInt(AdvertisementServer.RECURRING_EVENT_ALTERNATIVE_ACTION_THRESHOLD);
							alternativeActionThreshold = tmp;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					logMessage("E");
					
					if ( alternativeActionAllowedAfterThisManyViews > alternativeActionThreshold ) {
						if (debugMode) {
							AppLog.debug(TAG, "##### RecurringEvent - skipping banner because user has viewed advertisement "+alternativeActionAllowedAfterThisManyViews+">"+alternativeActionThreshold+" times #####");
						}					
						logMessage("************ Returning FALSE HERE - 2");
						return false;
					}
				}
				
				logMessage("F");			
				// If the item cannot be viewed anymore, break the chain
				String ceaseAfterView = null;
				try {
					ceaseAfterView = item.getString(AdvertisementServer.RECURRING_EVENT_CEASE_AFTER_VIEW);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Boolean shown = false;
				try {
					shown = item.getBoolean(AdvertisementServer.RECURRING_EVENT_VIEWED);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Needs both a true viewed flag and the text YES in any letter case; a missing
				// viewed flag counts as not viewed.
				if (shown && (ceaseAfterView != null) && (ceaseAfterView.equalsIgnoreCase("YES")) ) {
					if (debugMode) {
						AppLog.debug(TAG, "##### RecurringEvent - skipping because user has viewed advertisement and cease after view = 'YES' #####");
					}				
					logMessage("************ Returning FALSE HERE - 3");
					retval = false;
				} else {			
					logMessage("G");			
					// get time since release date
					long todayInUnixMilliseconds = System.currentTimeMillis();	
					String releaseDateString = null;
					try {
						releaseDateString = item.getString(AdvertisementServer.RECURRING_EVENT_RELEASE_DATE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// parseDate returns the current time for a string that fails to parse, which
					// gives a difference near zero and lets this rule pass, as a missing date
					// does.
					Date releaseDateInUnixMiliiseconds = null;
					if (releaseDateString != null) {
						releaseDateInUnixMiliiseconds = parseDate(releaseDateString);
					}						
					long timeUntilReleaseDate = 0;
					if (releaseDateInUnixMiliiseconds != null) {
						// Holds now minus release in milliseconds: positive once the release date
						// has passed, negative while it is still ahead.
						timeUntilReleaseDate = todayInUnixMilliseconds - releaseDateInUnixMiliiseconds.getTime();
					}
					logMessage("timeUntilReleaseDate = " + timeUntilReleaseDate);
					
					logMessage("H");
					
					// it is ok to show the ad if we are past the release date 
					if (timeUntilReleaseDate < 0) {
						if (debugMode) {
							AppLog.debug(TAG, "##### RecurringEvent - skipping because the release date: " + releaseDateString + " is " + (timeUntilReleaseDate / 1000 / 60 / 60 / 24) + " days into the future #####");
						}
						logMessage("************ Returning FALSE HERE - 4");
						retval = false;
					} else {
						logMessage("I");
						// get time since end date
						String endDateString = null;
						try {
							endDateString = item.getString(AdvertisementServer.RECURRING_EVENT_END_DATE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Date endDateInUnixMiliiseconds = null;
						if (endDateString != null) {
							endDateInUnixMiliiseconds = parseDate(endDateString);
						}
																
						// Whole days from the end date to now, counted by Joda-Time. The end day
						// itself and any earlier day give zero or less and pass; a full day after
						// it gives 1 and expires the campaign.
						int timeSinceEndDate = 0;
						if (endDateInUnixMiliiseconds != null) {
							DateTime newEndDate = new DateTime(endDateInUnixMiliiseconds);
							DateTime now = new DateTime(todayInUnixMilliseconds);
							Days daysSinceEndDate = Days.daysBetween(newEndDate, now);
							timeSinceEndDate = daysSinceEndDate.getDays();
						}
						
						// With no end date the ad is allowed to be shown.
						if (timeSinceEndDate > 0) {
							if (debugMode) {
								AppLog.debug(TAG, "##### RecurringEvent - skipping because the end date: " + endDateString + " is " + timeSinceEndDate + " days past now, advertisement has expired #####");
							}
							logMessage("************ Returning FALSE HERE - 5");
							retval = false;
						} else {
							logMessage("J");
							if (debugMode) {
								// finish logging our dates
								String daysUntilReldLabel = timeUntilReleaseDate > 0 ? "ago, OK to release" : "to go, waiting to release";
								String daysUntilEndLabel = timeSinceEndDate > 0 ? "past, advertisement has expired" : "to go, waiting for expiration";
								logMessage("time until release date: " + releaseDateString + ", " + (timeUntilReleaseDate / 1000 / 60 / 60 / 24) + " " + daysUntilReldLabel);
								logMessage("time until end date: " + endDateString + ", " + timeSinceEndDate + " " + daysUntilEndLabel);
							}
							
							// If the desired time period has not been reached, break the chain
							long dateOfFirstLaunch = 0;
							try {
								dateOfFirstLaunch = item.getLong(AdvertisementServer.RECURRING_EVENT_FIRST_LAUNCH_DATE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							long timeSinceFirstLaunch = todayInUnixMilliseconds - dateOfFirstLaunch;
							
							long timeUntilPrompt = (AdvertisementServer.dayLengthSeconds * daysUntilPrompt) * 1000;
							
							// Any lengthOfDay value other than "normal" is taken as the day length
							// in seconds. Example: "60" with daysUntilPrompt 1 needs 60,000 ms
							// since first launch, while "normal" needs 86,400,000 ms.
							String lengthOfDay = preferences.getString("lengthOfDay", "normal");
							if (lengthOfDay != null && !lengthOfDay.equalsIgnoreCase("normal")) {
								timeUntilPrompt = (Integer.parseInt(lengthOfDay) * daysUntilPrompt) * 1000L;
							} else {
								timeUntilPrompt = (86400 * daysUntilPrompt) * 1000L;
							}
			
							logMessage("firstLaunch: " + dateOfFirstLaunch);
							logMessage("dateOfFirstLaunch: " + dateOfFirstLaunch);
							logMessage("today(current): " + todayInUnixMilliseconds);
							logMessage("timeSinceFirstLaunch: " + timeSinceFirstLaunch);
							logMessage("timeUntilRecurringEvent: " + timeUntilPrompt);		
							
							// Example with normal days and daysUntilPrompt 1: a first launch three
							// days ago passes, while one twelve hours ago returns false.
							if (timeSinceFirstLaunch < timeUntilPrompt) {															
								if (debugMode) {
									AppLog.debug(TAG, "##### RecurringEvent - skipping because time limit not reached yet (" + daysUntilPrompt + " days) #####");
								}
								logMessage("************ Returning FALSE HERE - 6");
								retval = false;
							} else {
								logMessage("K");
								// If the desired number of significant events has not been reached, break the chain
								int significantEvents = 0;
								try {
									significantEvents = item.getInt(AdvertisementServer.RECURRING_EVENT_SIGNIFICANT_EVENT_COUNT);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The campaign's count must reach the threshold. With the default
								// of -1 or a threshold of 0, a count of 0, or a missing count,
								// already passes.
								if (significantEvents < significantEventsUntilPrompt) { 					
									if (debugMode) {
										AppLog.debug(TAG, "##### RecurringEvent - skipping because significant event didn't happen yet:" + significantEvents + "<" + significantEventsUntilPrompt + " #####");
									}
									logMessage("************ Returning FALSE HERE - 7");
									retval = false;
								} else {
									logMessage("L");
									// If the user declined to be reminded, break the chain							
									try {
										// A missing declined flag throws, is caught, and counts as
										// not declined.
										Boolean userDeclinedReminder = item.getBoolean(AdvertisementServer.RECURRING_EVENT_DECLINED_TO_REMIND);
										if (userDeclinedReminder) {
											if (debugMode) {
												AppLog.debug(TAG, "##### RecurringEvent - skipping because user declined to be reminded #####");
											}
											logMessage("************ Returning FALSE HERE - 8");
											return false;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}						
									
									logMessage("M");
									// if reminderRequestDate && timeSinceReminderRequest < timeUntilReminder
									long reminderRequestDate = 0;
									try {
										reminderRequestDate = item.getLong(AdvertisementServer.RECURRING_EVENT_REMINDER_REQUEST_DATE);
										logMessage("reminderRequestDate1 = " + reminderRequestDate);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									long timeSinceReminderRequest = todayInUnixMilliseconds - reminderRequestDate;
									
									long timeUntilReminder = (AdvertisementServer.dayLengthSeconds * timeBeforeReminding) * 1000;
																
									lengthOfDay = preferences.getString("lengthOfDay", "normal");
									if (lengthOfDay != null && !lengthOfDay.equalsIgnoreCase("normal")) {
										timeUntilReminder = Integer.parseInt(lengthOfDay) * (timeBeforeReminding * 1000L);
									} else {
										timeUntilReminder = (86400) * (timeBeforeReminding * 1000L);
									}
									
									logMessage("AdvertisementServer.dayLengthSeconds = " + AdvertisementServer.dayLengthSeconds);
									logMessage("timeBeforeReminding = " + timeBeforeReminding);
									logMessage("reminderRequestDate2 = " + reminderRequestDate);
									logMessage("timeSinceReminderRequest = " + timeSinceReminderRequest);
									logMessage("timeUntilReminder = " + timeUntilReminder);
									if (timeSinceReminderRequest < timeUntilReminder) {
										if (debugMode) {
											AppLog.debug(TAG, "##### RecurringEvent - skipping because time limit to remind user not reached yet (" + timeBeforeReminding + " days) #####");
										}
										logMessage("************ Returning FALSE HERE - 9");
										retval = false;
									} else {
										logMessage("N");
										// if we get this far, we should show the ad	
										logMessage("************ Returning TRUE! Time to show ADS!");
										retval = true;
									}
								}
							}
						}
					}
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Walks campaignKeys and, for each full-screen campaign that passes shouldShowAd while Home
	 * allows ads, bumps its reminder count and saves it. incrementReminderCount also requests the
	 * campaign's images. A null name or missing dictionary returns at once, so campaigns later in
	 * the list are not checked on that call.
	 */
	public void triggerEventIfConditionsHaveBeenMet(Boolean reminded) {
		logMessage(":: triggerEventIfConditionsHaveBeenMet ::");
		logMessage("_advertisementCampaignKeysArray = " + campaignKeys);
				
		if (campaignKeys != null) {
			for (int i = 0; i < campaignKeys.length(); i++) {
				String advertismentCampaignName = null;
				try {
					advertismentCampaignName = campaignKeys.getString(i);
				} catch (JSONException e) {
					AppLog.error(TAG, "Error trying to get advertismentCampaignName--> " + e);
					e.printStackTrace();
				}
				
				if ( (advertismentCampaignName != null) && (adServer != null) ) {
					JSONObject advertisementCampaignDictionary = adServer.getCampaignDictionary(advertismentCampaignName);
					
					if (advertisementCampaignDictionary == null) {
						if (debugMode) {
							AppLog.debug(TAG, "** Error - some reason our advertisementCampaignDictionary was NULL!!! ");
						}
						return;
					}
					
					String displayType = null;
					if (advertisementCampaignDictionary.has(AdvertisementServer.RECURRING_EVENT_DISPLAY_TYPE)) {
						if (debugMode) {
							AppLog.debug(TAG, "------ Yes, I found the display type!");
						}
						try {
							displayType = advertisementCampaignDictionary.getString(AdvertisementServer.RECURRING_EVENT_DISPLAY_TYPE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (debugMode) {
						AppLog.debug(TAG, "------ NO, I did not find the display type!");
					}
									
					// Banner campaigns are skipped here; checkBannerAdConditions handles them
					// together with a placement check.
					if ( (displayType != null) && (displayType.equalsIgnoreCase(AdvertisementServer.DISPLAY_TYPE_FULL_SCREEN)) ) {
						if ( Home.canShowAds() ) {
							if (shouldShowAd(advertisementCampaignDictionary)) {
								JSONObject updatedCampaign = incrementReminderCount(advertisementCampaignDictionary);
								adServer.saveDictionary( updatedCampaign );
							}
						}
					}
				} else {
					AppLog.error(TAG, "Error: either the advertismentCampaignName or _advertisementServer was NULL");
					return;
				}
			}
		}	
	}
	
	//******************************APPLAUNCHED STUFF ***********************//
	private void promptAfterDelay(Boolean reminded) {
		new Thread() {
			public void run() {
				logMessage("SLEEPING for Five Seconds!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				// Gives this worker thread a looper, so a Handler built on it without one does not
				// throw (the image loader delivers to one). Looper.loop() below keeps the thread
				// running until that looper is quit, which the next prompt does.
				Looper.prepare();
				// Quitting the previous prompt's looper lets that earlier thread leave its
				// Looper.loop and end when a new prompt starts.
				if (promptLooper != null) {
					promptLooper.quitSafely();
				}
				promptLooper = Looper.myLooper();
					try {
						// Home.canShowAds is read only after this five-second wait, so the state
						// at that moment decides, not the state when the app came to the
						// foreground.
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				logMessage("Done Sleeping...");
				
				logMessage("We can prompt? ---> " + Home.canShowAds());
				
				if (Home.canShowAds()) {
					logMessage("***************************************************");
					logMessage("***************************************************");
					logMessage("---------------------------------------------------");
					logMessage("************ IT IS OK TO SHOW AD NOW **************");
					logMessage("---------------------------------------------------");
					logMessage("***************************************************");
					logMessage("***************************************************");
					triggerEventIfConditionsHaveBeenMet(true);
				} else {
					logMessage("------------ WE SHOULD NOT SHOW AD NOW --------------");
				}
				Looper.loop();
			}
		}.start();
	}
	
	public void onAppForeground(Boolean reminded) {
		// Called when the app comes to the foreground. It restarts the ad server if it is not
		// running and a network is connected, then schedules the delayed prompt. The flag passed
		// is Home.canShowAds at call time, and the prompt thread checks it again after the wait.
		if (!DENONApplication.isAdvertisementServerRunning()) {
			if (MediaUtils.isNetworkConnected()) {
				AppLog.info(TAG, "start_adserver_intent ");
				ContextHolder.getAppContext().startService(new Intent(ContextHolder.getAppContext(), AdvertisementServer.class));
			}
		}
		logMessage("App entered foreground");
		promptAfterDelay( (Home.canShowAds()) ? true : false );
	}
	
	private JSONObject incrementReminderCount(JSONObject object) {
		// Adds one to the reminded count, stamps the reminder date with now and saves, all inside
		// one try. If the dictionary has no reminded count, getInt throws and none of the three
		// happens. The image download is requested either way, and the same object, changed in
		// place, is returned for the caller to save again. Example: a reminded count of 2 becomes
		// 3 and the date becomes the current milliseconds.
		long todayInUnixMilliseconds = System.currentTimeMillis();
	
		// try to increment our reminder dictionary
		JSONObject dict = new JSONObject();
		int reminded = 0;
		try {
			int tempReminded = object.getInt(AdvertisementServer.RECURRING_EVENT_REMINDED_COUNT);
			reminded = tempReminded + 1;
			object.put(AdvertisementServer.RECURRING_EVENT_REMINDED_COUNT, reminded);
			
			// save time of this reminder
			object.put(AdvertisementServer.RECURRING_EVENT_REMINDER_REQUEST_DATE, todayInUnixMilliseconds);
			
			logMessage("Going to save dictionary 1!");
			adServer.saveDictionary(object);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (debugMode) {
			AppLog.debug(TAG, "Reminded count: " + reminded);
			AppLog.debug(TAG, "set RECURRING_EVENT_REMINDER_REQUEST_DATE: " + AdvertisementServer.RECURRING_EVENT_REMINDER_REQUEST_DATE + " - " + todayInUnixMilliseconds);
		}
		
		adServer.downloadAllImagesForCampaign(object);
		
		return object;
	}
	
	private void showAdvertisementView(JSONObject item) {
		// if not decremented, get default values
		int reminded = 0;
		try {
			reminded = item.getInt(AdvertisementServer.RECURRING_EVENT_REMINDED_COUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int alternativeActionAllowedAfterThisManyReminders = this.alternativeActionThreshold;		
		if (item.has(AdvertisementServer.RECURRING_EVENT_ALTERNATIVE_ACTION_THRESHOLD)) {
			try {
				alternativeActionAllowedAfterThisManyReminders = item.getInt(AdvertisementServer.RECURRING_EVENT_ALTERNATIVE_ACTION_THRESHOLD);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		logMessage("alternativeActionAllowedAfterThisManyReminders = " + alternativeActionAllowedAfterThisManyReminders);
		logMessage("Reminded Count = " + reminded);
		logMessage("HELLO!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");	
		
		Boolean showAlternativeAction = reminded > alternativeActionAllowedAfterThisManyReminders ? true : false;

		Intent adIntent = new Intent(getBaseContext(), AdvertisementView.class);		
        adIntent.putExtra("test", item.toString());		
		if (showAlternativeAction){
			adIntent.putExtra("allowAlternativeAction", true);	
        } else {
        	adIntent.putExtra("allowAlternativeAction", false);
        }
		
		// Needed to start the activity from the Service.
		adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(adIntent);
	}	
	
	public void markUserDeclined(JSONObject item) {
		// Sets the declined flag and saves; from then on shouldShowAd rejects this campaign at its
		// declined rule.
		try {
			item.put(AdvertisementServer.RECURRING_EVENT_DECLINED_TO_REMIND, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adServer.saveDictionary(item);
	}
	
	public void updateReminderRequestDate(JSONObject item) {
		// Restarts the reminder wait: shouldShowAd holds the campaign back until
		// timeBeforeReminding days have passed from this moment.
		long todayInUnixMilliseconds = System.currentTimeMillis();
		
		try {
			item.put(AdvertisementServer.RECURRING_EVENT_REMINDER_REQUEST_DATE, todayInUnixMilliseconds);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		logMessage("HOWDY - " + item);
		adServer.saveDictionary(item);
	}
	
	public void recordBannerView(String viewUrl, JSONObject item) {
		// Marks the campaign viewed and adds one to its view count, then saves; a missing count
		// starts at 0, so the first view stores 1. These two fields drive the cease-after-view
		// rule and the banner view limit in shouldShowAd.
		String displayType = null;
		try {
			displayType = item.getString(AdvertisementServer.RECURRING_EVENT_DISPLAY_TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String displayTypeBannerValue = AdvertisementServer.DISPLAY_TYPE_BANNER;
		
		if ( (displayType != null) && (displayType.equalsIgnoreCase(displayTypeBannerValue)) ) {	
		}
		
		try {
			item.put(AdvertisementServer.RECURRING_EVENT_VIEWED, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// increase by one the view count
		int currentViewCount = 0;
		try {
			currentViewCount = item.getInt(AdvertisementServer.RECURRING_EVENT_VIEW_COUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		currentViewCount++;
		
		try {
			item.put(AdvertisementServer.RECURRING_EVENT_VIEW_COUNT, currentViewCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		adServer.saveDictionary(item);		
	}
	
	public void checkBannerAdConditions() {
		// Banner counterpart of triggerEventIfConditionsHaveBeenMet. Only campaigns whose display
		// type is banner and whose placement equals BANNER_PLACEMENT, both compared ignoring case,
		// go through shouldShowAd, and a pass bumps the reminder count and saves. A missing
		// dictionary only skips that campaign. Home.canShowAds is not checked here;
		// onImageDownloadComplete checks it later.
		logMessage(":: bannerAdvertisementCheckIfConditionsHaveBeenMetForBannerType ::");

		String advertismentCampaignPlacement = AdvertisementServer.BANNER_PLACEMENT;
		
		if (campaignKeys != null) {
			String advertismentCampaignName = null;
			for (int i = 0; i < campaignKeys.length(); i++) {
				try {
					advertismentCampaignName = campaignKeys.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if ( (advertismentCampaignName != null) && (adServer != null) ) {	
					logMessage("advertismentCampaignName === " + advertismentCampaignName);
					
					JSONObject advertisementCampaignDictionary = adServer.getCampaignDictionary(advertismentCampaignName);
	
					if (advertisementCampaignDictionary == null) {
						// no object... leave
						continue;
					}
					
					String displayType = null;
					try {
						displayType = advertisementCampaignDictionary.getString(AdvertisementServer.RECURRING_EVENT_DISPLAY_TYPE);
					} catch (JSONException e) {
						AppLog.error(TAG, "Error - problem trying to get value for displayType.--> " + e);
						e.printStackTrace();
					}
					
					String placement = null;
					try {
						placement = advertisementCampaignDictionary.getString(AdvertisementServer.RECURRING_EVENT_PLACEMENT);
					} catch (JSONException e) {
						AppLog.error(TAG, "Error - problem trying to get value for placement.--> " + e);
						e.printStackTrace();
					}
					
					String displayTypeBannerValue = AdvertisementServer.DISPLAY_TYPE_BANNER;			
										
					if ( (displayType != null) && (displayType.equalsIgnoreCase(displayTypeBannerValue)) && (placement != null) && (placement.equalsIgnoreCase(advertismentCampaignPlacement)) ) {
						if (shouldShowAd(advertisementCampaignDictionary)) {						
							advertisementCampaignDictionary = incrementReminderCount(advertisementCampaignDictionary);
							adServer.saveDictionary(advertisementCampaignDictionary);
						}
					}
				}
			}
			
			
		}
	}
				
	// DELEGATE METHODS 
	public void onCampaignKeysLoaded(Boolean success, JSONArray campaignKeysArray) {
		// Reached through message 22 once the JSON array has parsed. On success the keys replace
		// campaignKeys and full-screen campaigns are checked at once; on failure the earlier keys
		// are kept.
		logMessage("*******************************************************>>>>>>>>>>>>>>>>>>");
		logMessage("We hit the advertisementServerLookupDidComplete method.");
		logMessage("success = " + success);	
		logMessage("advertisementCampaignKeysArray = " + campaignKeysArray);
		logMessage("<<<<<<<<<<<<<<<<<<*******************************************************");
		
		if (success) {
			campaignKeys = campaignKeysArray;
			// our keys here have been loaded
			// time to pull out all needed data...
			triggerEventIfConditionsHaveBeenMet(true);
			
			Message msg = Message.obtain();		
			msg.what = 20;
			messageHandler.sendMessage(msg);

			logMessage("++++++++++++++++1 DELEGATE WORK from advertisementServerLookupDidComplete ++++++++++++++++");
		}
	}
	
	public void onImageDownloadComplete(Boolean success, JSONObject item) {
		// Reached through message 21; needs success and Home.canShowAds at the moment it arrives.
		// Full-screen campaigns open AdvertisementView directly. Banner campaigns go back through
		// messageHandler as message 23 with arg1 1, so the banner broadcast happens on that
		// handler's thread. Other display types are ignored.
		if ( success && Home.canShowAds() ) {
			String displayType = null;
			try {
				displayType = item.getString(AdvertisementServer.RECURRING_EVENT_DISPLAY_TYPE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			logMessage("---+++ Here is our displayType: " + displayType);
			
			if (displayType != null) {
				if ( displayType.equalsIgnoreCase(AdvertisementServer.DISPLAY_TYPE_FULL_SCREEN) ) {
					showAdvertisementView(item);
				} else if ( displayType.equalsIgnoreCase(AdvertisementServer.DISPLAY_TYPE_BANNER) ) {
					String bannerLookupResultJSONString = item.toString();
					
					Message msg = Message.obtain();		
					msg.what = 23;
					msg.arg1 = 1; // 1 == true
					msg.obj = bannerLookupResultJSONString;
					messageHandler.sendMessage(msg);

					logMessage("++++++++++++++++2 DELEGATE WORK from advertisementServerLookupDidComplete ++++++++++++++++");
				}
			}
		} else {
			AppLog.info(TAG, "Not showing ads... either we didn't get success or Home.okToShowAds equalled false. Home.okToShowAds ==> " + Home.canShowAds());
		}
	}
	
	private void onBannerLookupComplete(Boolean success, JSONObject item) {
		// Only a success broadcasts the banner; in both cases bannerVisible records the outcome.
		if (success) {
			bannerVisible = true;
			logMessage("````````````````` IT IS TIME FOR A BANNER!!!!!!!! ```````````````````````````````");
			//need to update our banner!
			broadcastBanner(item);
		} else {
			bannerVisible = false;
		}
	}
	
	void broadcastBanner( JSONObject advertisementCampaignDictionary ){
		// Sends the whole campaign as JSON text under banner_dict, with action denon.LOAD_BANNER
		// and a msg extra of true, to receivers registered for that action.
		final String DENON_BROADCAST = "denon.LOAD_BANNER";
		final String BROADCAST_PASSTHROUGH = "msg";
		final String BANNER_DICT = "banner_dict";
		final boolean passthrough = true ;
		
		String data = advertisementCampaignDictionary.toString();
		final Intent intent = new Intent( );
		intent.setAction( DENON_BROADCAST );
		intent.putExtra( BROADCAST_PASSTHROUGH , passthrough );
		intent.putExtra( BANNER_DICT , data );
		sendBroadcast(intent);
		logMessage("------------------ BROADCAST SENT -------------------");
	}
	
	private Date parseDate(String inputDate) {
		// expected date input: "yyyy-MM-dd"
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
		Date convertedDate = new Date();
		try {
			try {
				convertedDate = parser.parse(inputDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		
		logMessage("Converted Date: " + convertedDate);
		
		return convertedDate;
	}

	private void logMessage(String message) {
		// Logs through AppLog only when debugMode is true; with it false every logMessage call,
		// including the step banners, is silent.
		if (debugMode) {
			AppLog.debug(TAG, message);
		}
	}
	
}
