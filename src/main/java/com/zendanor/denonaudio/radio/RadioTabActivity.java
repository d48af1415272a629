/*
 * Runs a browsable radio directory inside a tab group, where each directory level is a new
 * instance of this list activity started through the parent TabGroupActivity, and each instance
 * loads its rows from the JSON at the static currentUrl. Navigation state lives in static fields
 * (currentUrl, navBarText, presetsMode) and in the radioNames and radioHistory lists of
 * RadioGroup2Activity: forward clicks push onto both lists and back presses pop from them. Picking
 * an audio row runs a chain of AsyncTasks. StationDetailsLoader fetches stream details,
 * StreamUrlResolver and then PlaylistResolver turn playlist files into stream URLs, and UrlChecker
 * probes the result before MediaUtils.playRadio gets it. The activity also runs a search dialog,
 * preset deletion by long click, a side drawer, the now-playing bar and, on the home page only,
 * banner broadcasts.
 */
package com.zendanor.denonaudio.radio;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.denonaudio.AboutActivity;
import com.zendanor.denonaudio.AppInfo;
import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.IndexedText;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ResourcesHolder;
import com.zendanor.denonaudio.StringUtils;
import com.zendanor.denonaudio.ThemedAlertDialogBuilder;
import com.zendanor.denonaudio.ads.AdvertisementBannerView;
import com.zendanor.denonaudio.ads.RecurringEvent;
import com.zendanor.denonaudio.adapters.IconArrayAdapter;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.tabs.Home;
import com.zendanor.denonaudio.tabs.RadioGroup2Activity;
import com.zendanor.denonaudio.tabs.TabGroupActivity;
import com.zendanor.denonaudio.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.ParseException;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RadioTabActivity extends ListActivity for use as part of the TabActivity.
 * RadioTabActivity is what drives all of radio main functionality.
 */

	public class RadioTabActivity extends ListActivity implements AdapterView.OnItemLongClickListener {

	/**
	 * Set false when a MenuLoader starts and true in its onPostExecute. The delayed loading dialog
	 * is shown only if this is still false 750 ms after the load began.
	 */
	boolean menuLoaded = false;
	RadioCoverArtActivity coverArt = new RadioCoverArtActivity();
	/**
	 * Registered only by the home page, in onResume, and unregistered in onPause.
	 */
	BannerReceiver bannerReceiver = new BannerReceiver();
	/**
	 * Rows built by MenuLoader. Each run replaces the list, and a JSON parse error sets it to
	 * null.
	 */
	private ArrayList<HashMap<String, String>> stationList;
	/**
	 * Shared by MenuLoader's delayed dialog and showLoadingDialog; dismissLoadingDialog closes
	 * whichever one was assigned last.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Guards unregisterBannerReceiver, because unregistering a receiver that was never registered
	 * throws IllegalArgumentException, and onPause runs on every page, not just the home page.
	 */
	boolean bannerRegistered = false;
	boolean homePage = false;
	/**
	 * While false, logDebug drops every message; AppLog.error and AppLog.info calls are not
	 * affected.
	 */
	private static boolean debugLogging = false;
	/**
	 * Created in MenuLoader.onPreExecute on the UI thread, so the sleeper thread can post the
	 * dialog back to the UI thread.
	 */
	Handler handler;
	private Handler bannerHandler = null;
	public static boolean isLoading;

	//stream data for individual stations
	private ArrayList<HashMap<String, String>> stationData;
	// Per page, so that each page reads the account and station settings as they are when it opens
	IP_Builder urlBuilder = new IP_Builder();
	/**
	 * Fields of the last clicked row. They are static so the player code and later pages can read
	 * them after this page is replaced.
	 */
	static String stationText;
	static String stationSubtext;
	static String stationImage;
	/**
	 * Set from the clicked row, with "&render=json" appended for directory links.
	 * StationDetailsLoader reads it directly instead of using its parameter and clears it when
	 * done, and PlaylistResolver later sets it to the final stream URL.
	 */
	public static String stationUrl;
	/**
	 * The URL popped from radioNames in onBackPressed, which becomes currentUrl of the page
	 * started next.
	 */
	private String backUrl;
	/**
	 * The stream URL currently moving through the resolve and check chain.
	 */
	String playerUrl;
    
	/**
	 * URL that the next page's MenuLoader fetches. It must be set before startTab, because the new
	 * page's onCreate calls loadMenu, which reads it.
	 */
	static String currentUrl;
	static String guideId;
	/**
	 * Along with isDirect, mediaType, bitrate and finalUrl, filled from the clicked row or from
	 * the first entry of the station-details reply.
	 */
	public static String isPreset;
    public static String isDirect;
    public static String mediaType;
    public static String bitrate;
    public static String finalUrl;
    static String pendingText = "";
    static String pendingNullText = null;
    
    /**
     * When true, StationAdapter attaches the long-click listener that offers deletion, and the
     * logo is hidden in favour of the title.
     */
    static Boolean presetsMode = false;
    /**
     * Title for the next page. While it is null, onCreate shows the logo and no title. If it
     * equals the home string, the page acts as the home page.
     */
    static String navBarText = null;    
    /**
     * When true, the next back press switches to the music tab and finishes this page, then clears
     * the flag.
     */
    static boolean fromMusicSearch = false;
    
    /**
     * Application context, assigned at the start of onCreate. Static helpers, dialogs' strings and
     * the banner receiver registration all use it.
     */
    static Context appContext;
    static RecurringEvent recurringEvent = null;
    
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    
    /**
     * These static views are reassigned in every onCreate, so they point at the views of the most
     * recently created page.
     */
    static ImageView nowPlayingCover;
    static ImageView tuneInLogo;
    static TextView nowPlayingArtist;
    static TextView nowPlayingTrack;
    static ImageButton searchButton;
    
    static Button gotoPlayerButton;
    
    ImageLoader imageLoader;
    Nowplayingbar nowPlayingBar = new Nowplayingbar();
    
    /**
     * Set to the station URL in StationDetailsLoader.onPostExecute, and to the final stream URL in
     * PlaylistResolver.onPostExecute.
     */
    public static String lastUrl;
    
    MediaUtils mediaUtils;
    
    int started = 0;
    
    AlertDialog.Builder searchDialogBuilder;
    /**
     * Negative button of the most recent search dialog. The search field's back-key handling
     * clicks it so the keyboard and the dialog close together.
     */
    Button cancelButton;

    /*
     * setCurrentUrl(String url)
     * 
     * Sets the path of where we are in the TuneIn database navigation tree
     */
    
    public static void setCurrentUrl(String url) {
    	// Only stores the URL. Nothing loads until a new page is created and its onCreate calls
    	// loadMenu.
    	currentUrl = url;
    }
    
    /*
     * setPresetsMode(Boolean:enable)
     * 
     * If set to true, we are in presets mode, where presets can be removed
     * with a long click.
     * 
     */
    
    public static void setPresetsMode(Boolean enable) {
    	// Takes effect on the next page created, in onCreate and in StationAdapter.getView.
    	presetsMode = enable;
    }
    
    /*
     * setNavBarText(String text)
     * 
     * Sets the text the navigation bar will display.
     * 
     */

	public static void setNavBarText(String text) {
		// Like the other setters, this affects the next page that is created; the current page's
		// title view is not updated.
		navBarText = text;
		logDebug("Setting m_navBarText to: " + navBarText);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSearchRequested()
	 */
	@Override
	public boolean onSearchRequested() {
		// Returning true reports the request as handled, so the system search UI does not open as
		// well as this dialog.
		showSearchDialog();
		return true;
	};
	
	/*
	 * performSearch(String query)
	 * 
	 * Performs an actual TuneIn search when the user selects search and enters text
	 */

	public void performSearch(String query) {		
		
		// Pushes the current URL and the search label onto the history pair before currentUrl is
		// overwritten, so back returns to the page the search started from.
		logDebug("query: " + query);
		String url = urlBuilder.getSearchUrl(query);
		
		setPresetsMode(false);
		
		// This must run before setCurrentUrl below; in the other order, the search URL itself
		// would be pushed and back would stay on the results.
		RadioGroup2Activity.radioNames.add(currentUrl);
		RadioGroup2Activity.radioHistory.add(getString(R.string.radio_search));
		logDebug("Added to History...SEARCH");
		setNavBarText(getString(R.string.radio_search));
		
		Intent intent = new Intent(getParent(), RadioTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Set before startTab, because the started page reads currentUrl as soon as it is created.
		setCurrentUrl(url);
		((TabGroupActivity) getParent()).startTab("RadioTabActivity", intent);

	}
	
	/*
	 * showSearchDialog()
	 * 
	 * Displays the search dialog box
	 * 
	 */
	    
    private void showSearchDialog() {

		// Set an EditText view to get user input
		final EditText searchField = new EditText(getParent()) {
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			    boolean result=true;
			    // The back key goes through the dialog's cancel button once it exists
			    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && cancelButton != null) {
			    	cancelButton.performClick();
			    } else {
			        result=super.onKeyPreIme(keyCode, event);
			       }
			    
			    // Returning true marks the back key as consumed before the input method sees it,
			    // so the keyboard does not close by itself while the dialog stays open.
			    return result;
	
			}

		};

		// Configures a single line of plain text with no suggestions, and sets the keyboard's
		// action key to Search.
		searchField.setMaxLines(1);
		searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// The parent activity is used as the dialog's window context, because this page is a child
		// activity inside the tab group.
		searchDialogBuilder = new ThemedAlertDialogBuilder(getParent());
		searchDialogBuilder.setTitle(appContext
				.getString(R.string.radio_search));
		searchDialogBuilder.setCancelable(true);
		searchDialogBuilder.setView(searchField);

		searchDialogBuilder.setPositiveButton(
				appContext.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
						Editable value = searchField.getText();
						
						// A whitespace-only query trims to length 0; for example, "   " closes the
						// dialog without searching. Both branches hide the keyboard before
						// cancelling the dialog.
						if (value.toString().trim().length() == 0) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									searchField.getWindowToken(), 0);
							dialog.cancel();
						} else {
							// The search page is started before the keyboard is hidden and the
							// dialog is cancelled.
							performSearch(value.toString());
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									searchField.getWindowToken(), 0);
							dialog.cancel();
						}
					}

				});

		searchDialogBuilder.setNegativeButton(
				appContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							int which) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchField.getWindowToken(),
								0);

						dialog.cancel();
					}
				});

		final AlertDialog dialog = searchDialogBuilder.create();
		dialog.show();

		// AlertDialog.getButton returns null until the dialog has been created, so both buttons
		// are fetched only after show().
		final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard at once, without waiting for the user to tap the field.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		searchField.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Enter on key down clicks OK, so the same empty-query check applies as when the
				// button is tapped. Returning true stops the Enter key from being handled any
				// further.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					button.performClick();
					return true;
				}
				return false;
			}
		});

	}

    /* (non-Javadoc)
	 * @see android.app.ListActivity#onCreate(android.os.Bundle)
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		logDebug("[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[ ON CREATE ]]]]]]]]");

		// Assigned first, because the rest of onCreate and the tasks it starts read strings and
		// services through it.
		appContext = DENONApplication.getAppContext();
		
		setContentView(R.layout.listplaceholder);
		
		// Reuses the application-wide image loader that StationAdapter uses for remote station
		// icons.
		if(imageLoader == null){
			imageLoader = DENONApplication.getImageLoader();
		}
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
				
		//Drawer list contents
		final IndexedText drawerItems[] = {
	            new IndexedText(R.drawable.options_icon_exit, (ResourcesHolder.getResources().getString(R.string.Exit_App))),
	            new IndexedText(R.drawable.options_icon_settings, (ResourcesHolder.getResources().getString(R.string.settings))),
	            new IndexedText(0, (ResourcesHolder.getResources().getString(R.string.cancel))),   
    	};

			// The adapter keeps the drawerItems order, so reordering that array changes which
			// action each position runs in onDrawerItemSelected.
			final IconArrayAdapter optionsListAdapter = new IconArrayAdapter(
	                this, R.layout.listview_item_row, drawerItems);
			
	        drawerList.setAdapter(optionsListAdapter);

	        //Handles drawer item clicks
	     	drawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		mediaUtils = DENONApplication.getMediaUtils();
		
		recurringEvent = RecurringEvent.getInstance();
		
		ImageView logo = (ImageView)findViewById(R.id.image);
		// Picks the header background by comparing app_name with three strings. If none of them
		// matches, the layout's default background stays.
		if(getString(R.string.app_name).equals(getString(R.string.audio)))
		{
			logo.setBackgroundResource(R.drawable.actionbar_background_mm);
		}
		else if(getString(R.string.app_name).equals(getString(R.string.travel)))
		{
			logo.setBackgroundResource(R.drawable.actionbar_background_mm_blue);;
		}
		else if(getString(R.string.app_name).equals(getString(R.string.club)))
		{
			logo.setBackgroundResource(R.drawable.actionbar_background_mm_orange);;
		}

		tuneInLogo = (ImageView) findViewById(R.id.tuneinlogo);
		tuneInLogo.setVisibility(View.VISIBLE);
		
		nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
		nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
		nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
        
		gotoPlayerButton = (Button) findViewById(R.id.gotoplayer_button);
		gotoPlayerButton.setOnClickListener(new GotoPlayerClickListener());
		
		searchButton = (ImageButton) findViewById(R.id.search_button);
		searchButton.setOnClickListener(new SearchClickListener());
		
		final TextView navigation = (TextView) findViewById(R.id.navigation);
		
		// Seeds the history with the home label so radioHistory always has at least one entry;
		// onBackPressed never removes the last one.
		if(RadioGroup2Activity.radioHistory.size() <= 0 ){
			RadioGroup2Activity.radioHistory.add(getString(R.string.home));
		}
		
		// A page with a title hides the logo, and a page without a title shows it.
		if(navBarText != null){
			tuneInLogo.setVisibility(View.GONE);
			navigation.setText(navBarText);
		} else{
			tuneInLogo.setVisibility(View.VISIBLE);
		}
		
		if(navBarText != null && navBarText.equalsIgnoreCase(getString(R.string.home))){
			// Only the home page registers for banner broadcasts (on each resume) and schedules the
			// delayed banner check.
			homePage = true;
			tuneInLogo.setVisibility(View.VISIBLE);
			// Starts the 5-second banner check; whether it acts depends on navBarText at the end
			// of the wait, not at this moment.
			refreshHomeAfterDelay();
		}
		
		// Presets and search pages show only the title. Other pages get the title set again; on
		// the home page this keeps both the logo made visible above and the title.
		if(presetsMode || (navBarText != null && navBarText.equalsIgnoreCase(getString(R.string.radio_search)))){
			tuneInLogo.setVisibility(View.GONE);
		}else{
			navigation.setText(navBarText);
		}
		
		// loadMenu only starts an AsyncTask, so this catch covers exceptions raised while starting
		// it. Errors in the background work are reported by MenuLoader itself.
		try{
    		loadMenu();
    	}
    	catch(Exception e){
    		AppLog.error("RadioTab::Activity", "Error parsing.");
    		showErrorToast();
    	}
    	
    }
    
	private boolean hasLocationPermission()
	{
		// Checks the coarse-location grant through the application context; onListItemClick uses
		// it only to show a warning.
		return ContextHolder.getAppContext().checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
	}

	 private void onDrawerItemSelected(int position) { 
		 
		 // Positions follow the drawerItems array: 0 is Exit, 1 is Settings, 2 is Cancel. Exit returns
		 // without the trailing drawer call, and Settings returns after its own.
		 if(position == 0){
			 exitApp();
		 }
		 else if(position == 1){
			 // Closes the drawer before AboutActivity starts, so the drawer is shut when the user
			 // comes back.
			 drawerLayout.closeDrawer(drawerList);
			 Intent settings = new Intent(this, AboutActivity.class);
			 startActivity(settings);
			 
			 return;
		 }
		 
		// Reached for Cancel and any other position, and only closes the drawer.
		drawerLayout.closeDrawer(drawerList);
		}
    
	public void exitApp(){
		logDebug("Exit App was called.");
		// Home.requestExit runs first; then the whole tab group is finished, which takes this page
		// with it.
		Home.requestExit();
		
		logDebug("Finish() Called 1");
	    ((TabGroupActivity) getParent()).finish();
	}
	
	/*
	 * registerBannerReceiver(Context)
	 * 
	 * Registers a broadcast receiver to wait for a notification to pop up a Banner Ad
	 * 
	 */
	
	public void registerBannerReceiver(Context context){
		// Receives only broadcasts with this exact action; BannerReceiver then reads the "msg" and
		// "banner_dict" extras.
		IntentFilter filter = new IntentFilter("denon.LOAD_BANNER");
		
		// From Android 13 an export flag is passed. RECEIVER_NOT_EXPORTED stops broadcasts from
		// other apps from reaching the receiver.
		if(AppInfo.isSdkAtLeast(Build.VERSION_CODES.TIRAMISU)){
			context.registerReceiver(bannerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(bannerReceiver, filter);
		}
		bannerRegistered = true;
	}
	
	/*
	 * unregisterBannerReceiver(Context)
	 * 
	 * Unregisters the Ad Banner notification Broadcast Receiver
	 * 
	 */
	
	public void unregisterBannerReceiver(Context context){
		
		if(bannerRegistered){
			// Clears the flag after unregistering, so a second onPause, or a later onResume
			// followed by onPause, stays balanced.
			context.unregisterReceiver(bannerReceiver);
			bannerRegistered = false;
		}

	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// onPause unregisters the banner receiver, so the home page registers it again on each resume
		if(homePage){
			registerBannerReceiver(appContext);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause(){
		// Stops the banner work in this order: the banner looper, then the banner view's loop,
		// then the receiver. Each step's failures are caught, so the later steps still run.
		super.onPause();
		
		logDebug("RADIO PAUSED !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		logDebug("Unregistering banner reciever");
		
		if(bannerHandler != null)
		{
			try 
			{
				// Quitting the looper makes Looper.loop return on that handler's thread, which
				// lets the thread end.
				bannerHandler.getLooper().quit();
				AppLog.debug("RadioTab::Activity", "Called Looper Quit()");

			} 
			catch (Exception e) 
			{
				AppLog.error("RadioTab::Activity", "Problem calling looper.quit() on mRadioAdBannerHandler! --> " + e);
			}
		 }
		 
		 try
		 {
			 // Errors are logged and not rethrown, so the receiver is still unregistered below.
			 AdvertisementBannerView.stopLoop();			 
		 } 
		 catch (Exception e) 
		 {
			 AppLog.error("RadioTab::Activity", "Ooops! --> " + e);
		 }
		
		unregisterBannerReceiver(appContext);
	}
	
	/*
	 * refreshHomeAfterDelay()
	 * 
	 * After 5 seconds, checks the banner ad conditions if we are still on
	 * the radio home page.
	 * 
	 */

	
	private void refreshHomeAfterDelay(){

		// Runs the delayed banner check on a background thread so the UI thread does not wait the
		// 5 seconds.
		Thread thread = new Thread(){
			 public void run(){
			 logDebug("SLEEPING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			
			try {
				
				// Gives this worker thread a message queue before checkBannerAdConditions runs on
				// it; Looper.loop below then keeps the thread handling messages until its looper
				// is quit.
				Looper.prepare();
				// 5000 ms is the 5-second delay.
				sleep(5000);

				// navBarText is static and is read after the wait. If the user opened another
				// directory level during those 5 seconds, its title no longer matches and the
				// check is skipped.
				if(navBarText.equalsIgnoreCase(getString(R.string.home))){
					recurringEvent.checkBannerAdConditions();
				}
				
				Looper.loop();

			 } catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	    thread.start();
	}
	
	/*
	 * refreshNowPlaying()
	 * 
	 * Calls the NowPlayingLoader AsyncTask to get the now playing information to 
	 * display at the bottom of the tabs (NowPlaying Bar)
	 * 
	 * @see {NowPlayingLoader}
	 */
	
 	public void refreshNowPlaying(){
    		runNowPlayingTask();
	}
 	
 	private void runNowPlayingTask() {
		// A new task is created on each call because an AsyncTask instance can be executed only
		// once.
		NowPlayingLoader mNowPlayingLoader = new NowPlayingLoader();
		mNowPlayingLoader.execute();
	}
	
 	/*
 	 * (non-Javadoc)
 	 * @see android.app.Activity#onStart()
 	 */
 	@Override
	 public void onStart() {
         super.onStart();
         // The receiver is registered on every onStart, together with attaching the now-playing
         // bar and refreshing it.
         registerMetaReceiver();
         nowPlayingBar.attach(this);
         refreshNowPlaying();
         // Set to 1 each time the page becomes visible.
         started = 1;
	 }
	
	/*
	 * registerMetaReceiver()
	 * 
	 * Registers the now playing meta receiver
	 * 
	 */
		
	private void registerMetaReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		
		// Listens for three actions, but metaReceiver acts only on metachanged.
		intentFilter.addAction("com.zendanor.denonaudio.metachanged");
		intentFilter.addAction("com.zendanor.denonaudio.artchanged");
		intentFilter.addAction("com.zendanor.denonaudio.meta_retrieved");
		
		registerReceiver(metaReceiver, new IntentFilter(intentFilter));
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	 public void onStop() {
         super.onStop();
	 }
	
	/*
	 * showErrorToast()
	 * 
	 * Displays the radio error message toast
	 * 
	 */
	
	public void showErrorToast(){
		// The parent activity is used as the toast's context, because this page lives inside the
		// tab group.
		Toast.makeText(this.getParent(), getString(R.string.radio_error_toast), Toast.LENGTH_LONG).show();
	}
	
	/*
	 * dismissLoadingDialog()
	 * 
	 * Hides the progresss dialog
	 * 
	 */
	
	 public void dismissLoadingDialog(){
		 
		 // Skips pages whose dialog was never shown or is already gone. dismiss can throw
		 // IllegalArgumentException when the dialog's window is no longer attached; that is logged
		 // instead of crashing.
		 if(progressDialog != null && progressDialog.isShowing()){
			 try{
				 
				 progressDialog.dismiss();
			 }catch(NullPointerException e){
				AppLog.error("RadioTab::Activity", "Caught the null pointer!");
			 }catch(IllegalArgumentException ex){
				AppLog.error("RadioTab::Activity", "Caught an illegal argument!");
			 }
		 }
			 
	 }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
    protected void onDestroy(){
    	super.onDestroy();
    	
    	logDebug("**** ONDESTROY ****");
    	// Closes a dialog that is still open so it does not outlive the page that opened it.
    	dismissLoadingDialog();
    	
    }

    /*
     * loadMenu()
     * 
     * This is where we call the MenuLoader AsyncTask to load the menu based 
     * on the URL path we are currently in
     * 
     * @see {MenuLoader}
     */
    
	public void loadMenu() {
		
		// A new task per call; each task resets stationList and fills the list view when it is
		// done.
		MenuLoader task = new MenuLoader();
		task.execute();
		
    }
	
	/**
	 * On metachanged, redraws the visible rows and closes the loading dialog. This is how the
	 * dialog shown by StationDetailsLoader closes once playback reports a track change. The other
	 * two registered actions are ignored.
	 */
	private BroadcastReceiver metaReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent)
		{	
			logDebug("Got Something here!!!!!!!!!!!1 -- " + intent);
			
			String action = intent.getAction();
	
			if(action.equals("com.zendanor.denonaudio.metachanged")){
				getListView().invalidateViews();
				dismissLoadingDialog();
			}
		}
	};
	
	/**
	 * Used when no playable list or stream could be obtained: closes the dialog, then shows the
	 * bad-station toast.
	 */
	private void showErrorAndDismiss(){
		dismissLoadingDialog();
		showBadStationToast();
	}

	/*
	 * showBadStationToast()
	 * 
	 * Displays the bad station toast with the radio error message
	 * 
	 */
	
	public void showBadStationToast(){
		// Builds a custom toast from the bad_station layout with the app icon and the radio error
		// text, centered vertically, using the application context.
		LayoutInflater inflater = getLayoutInflater();
 		View layout = inflater.inflate(R.layout.bad_station,
 		                               (ViewGroup) findViewById(R.id.toast_layout_root));

 		ImageView image = (ImageView) layout.findViewById(R.id.image);
 		image.setImageResource(R.drawable.denon_launch);
 		TextView text = (TextView) layout.findViewById(R.id.text);
 		text.setText( appContext.getString(R.string.radio_error_toast) );

 		Toast toast = new Toast(DENONApplication.getAppContext());
 		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
 		toast.setDuration(Toast.LENGTH_LONG);
 		toast.setView(layout);
 		toast.show();
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Three outcomes: return to music search, pop one directory level, or toggle the drawer
		// when there is no history left.
		logDebug("ONBACKPRESSED");
		logDebug("no_button = null: " + (cancelButton == null));
				
		if(fromMusicSearch){
			logDebug("weAreHereFromMusicSearch = " + fromMusicSearch);
			fromMusicSearch = false;
			logDebug("SIZE: " + ((TabGroupActivity) getParent()).getActivityIds().size());
			logDebug("mIDLIST: " + ((TabGroupActivity) getParent()).activityIds);
			Home.switchToMusic();
			// Only this page is finished; radioNames and radioHistory stay as they were.
			finish();
		} else {
			logDebug("OUTSIDE OF ONBACKMUSICRADIOSEARCH");
			// Example: from home, opening "Music" made radioNames [homeUrl] and radioHistory
			// [Home, Music]. Back takes homeUrl, leaves radioNames empty, removes "Music" and sets
			// the title to "Home".
			if (RadioGroup2Activity.radioNames.size() > 0) {
				
				backUrl = RadioGroup2Activity.radioNames.get(RadioGroup2Activity.radioNames.size() -1);
				logDebug("BACKURL ----- " + backUrl);				
				RadioGroup2Activity.radioNames.remove(RadioGroup2Activity.radioNames.size() -1);

				String historyText = null;				
				
				if (RadioGroup2Activity.radioHistory.size() > 0){
 					// With a single entry the history is kept and historyText stays null, so
 					// navBarText keeps its current value.
 					if(RadioGroup2Activity.radioHistory.size() == 1){
						historyText = null;
					} else{
					RadioGroup2Activity.radioHistory.remove(RadioGroup2Activity.radioHistory
							.size() - 1);
					
					historyText = RadioGroup2Activity.radioHistory
							.get(RadioGroup2Activity.radioHistory.size() - 1);}
				}else{
					historyText = null;
				}
				
				logDebug("<BACK BUTTON PRESSED>!");

				// The popped URL becomes currentUrl before startTab, so the new page loads the
				// previous level.
				setCurrentUrl(backUrl);
		 		
		 		if(historyText != null){
		 			setNavBarText(historyText);
		 		}
		 		
		 		setPresetsMode(false);
		 		
		 		Intent intent = new Intent(getParent(), RadioTabActivity.class);

				((TabGroupActivity) getParent()).startTab("RadioTabActivity",
						intent);
				
				logDebug("STARTED FROM RADIOTAB GOBACK METHOD");
				
			} else{
				// At the root level, back opens or closes the drawer instead of leaving, so the
				// drawer's Exit item is the way out.
				logDebug("Getting ready to exit1");
				dismissLoadingDialog();
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawers();
				} else {
					drawerLayout.openDrawer(Gravity.START);
				}
			}
		}
	}
		
	/* (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		ListView listview = getListView();
		super.onListItemClick(l, v, position, id);

		@SuppressWarnings("unchecked")
		HashMap<String, String> item = (HashMap<String, String>) listview.getItemAtPosition(position);
		
		// Copies the row into static fields so the follow-up tasks and the player code can read it
		// after this page is replaced.
		stationText = item.get("text");
		stationSubtext = item.get("subtext");
		stationImage = item.get("image");
		stationUrl = item.get("URL");
		String type = item.get("type");
		guideId = item.get("guide_id");
		String show_id = item.get("show_id");
		isPreset = item.get("is_preset");
		
		Boolean usePreset = false;
		
		logDebug("Is this a saved preset? - " + isPreset);
		
		// A null is_preset leaves usePreset false; only the exact string "true" sets it.
		if(isPreset != null){
			if(isPreset.equals("true")){
				usePreset = true;
			} else {
				usePreset = false;
			}				
		}
		
		// Dispatches on the row type: link, reload, presets or audio. Rows of any other type, such
		// as MenuLoader's default "separator", do nothing when clicked.
		if (type.equals("link")){
		
			AppLog.debug("RadioTab::Activity", "NAME: "	+ item.get("text"));
			
			//Checks if user tried to view location based channels without location permission
			if(AppInfo.isSdkAtLeast(Build.VERSION_CODES.M) == true)
			{
				// Only warns when Local Radio is opened on Android 6 or later without location
				// permission; navigation below still goes ahead.
				if(item.containsKey("text") && StringUtils.equalsIgnoreCaseNonEmpty(item.get("text"),
								ContextHolder.getAppContext().getString(R.string.Local_Radio)) && hasLocationPermission() == false)
				{
					Toast.makeText(this.getParent(), ContextHolder.getAppContext().getString(R.string.user_permissions_read_gps_denied), Toast.LENGTH_LONG).show();
				}
			}
			
			setPresetsMode(false);
			// Pushed before setCurrentUrl overwrites currentUrl, the same ordering rule as in
			// performSearch.
			RadioGroup2Activity.radioNames.add(currentUrl);
			RadioGroup2Activity.radioHistory.add(stationText);
			logDebug("Added to History...LINKS");
			setNavBarText(stationText);
			 
			Intent intent = new Intent(getParent(), RadioTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// "&render=json" is appended to the row's URL before it becomes currentUrl; the next
			// page reads the reply with RadioUrlParser.fetchJson.
			setCurrentUrl(stationUrl + "&render=json");
			((TabGroupActivity) getParent()).startTab("RadioTabActivity", intent);

		} else if(type.equals("reload")){
			
			setPresetsMode(false);
			Intent intent = new Intent(getParent(), RadioTabActivity.class);
			// Reload returns to the browse root, clears both history lists and sets the title to
			// Home. The new page therefore counts as the home page and starts the banner check.
			setCurrentUrl(urlBuilder.getBrowseUrl(appContext));
						
			if(RadioGroup2Activity.radioNames.size() >= 0){
				RadioGroup2Activity.radioNames.clear();
			}

			if(RadioGroup2Activity.radioHistory.size() >= 0){
				RadioGroup2Activity.radioHistory.clear();
				setNavBarText(ResourcesHolder.getStringResource(R.string.home));
			}

			((TabGroupActivity) getParent()).startTab("RadioTabActivity",
					intent);

		} else if(type.equals("presets")){
			
			// Same push as for links, but the new page opens with presetsMode on, so its rows can
			// be deleted with a long click.
			RadioGroup2Activity.radioNames.add(currentUrl);	
			RadioGroup2Activity.radioHistory.add(stationText);
			setNavBarText(stationText);
			logDebug("Added to History...FAVS");

			Intent intent = new Intent(getApplicationContext(), RadioTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			setCurrentUrl(stationUrl + "&render=json");
    		setPresetsMode(true);
			
			((TabGroupActivity) getParent()).startTab("RadioTabActivity", intent);
			
		} else if(type.equals("audio")){

			logDebug("m_presets = " + presetsMode);
			setPresetsMode(false);
			
			// The current stream is stopped before the new one is looked up, so nothing plays
			// while the dialog is shown.
			MediaUtils.stopPlayback();
			
			// The suffix is added only when the URL contains the directory host; other URLs are
			// fetched as they are.
			if(stationUrl.contains("opml.radiotime.com"))
			{
				stationUrl = stationUrl  + "&render=json";
			}
			
			logDebug("HERE IS THE URL BEFORE GOING TO PLAYER: " + stationUrl);
			StationDetailsLoader task = new StationDetailsLoader();
			// The task reads the static stationUrl, not only the value passed here, so stationUrl
			// must already be final when it starts.
			task.execute(stationUrl);

            // These setters run on the UI thread straight after execute, which is before the
            // task's onPostExecute and so before playRadio can be reached.
            if(mediaUtils != null) {
                mediaUtils.setStationName(stationText);
                mediaUtils.setStationImage(stationImage);
                mediaUtils.setStationSubtext(stationSubtext);
                mediaUtils.setGuideId(guideId);
                mediaUtils.setSourceName(show_id);
            }
            
		}
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View v, int position, long id) {
		
		// Only reached in presets mode, because StationAdapter attaches this listener only then.
		logDebug("YEP... That's a long click!");
		
		@SuppressWarnings("unchecked")
		HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
		
		final String text = item.get("text");
		final String guideId = item.get("guide_id");
		final String showId = item.get("show_id");
		
		logDebug("HERE---> " + text + ", " + guideId);
		logDebug("HERE---> " + text + " showID, " + showId);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setMessage(getString(R.string.radio_delete_p1) + " \"" + text + "\" " + getString(R.string.radio_delete_p2))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					logDebug("LONG CLICK");
					
					logDebug("show - station: " + showId + " - " + guideId);
					// A row can carry both ids. Each one found starts its own PresetSaver, and
					// each of those reloads the presets page when it finishes.
					if(guideId != null){
						deletePreset(guideId);
					}
					
					if(showId != null){
						deletePreset(showId);
					}					
				}
		    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			builder.create();
			builder.show();
			
		// Returning true consumes the long press, so onListItemClick is not also called for this
		// row.
		return true;
	}
	
	/*
	 * deletePreset(String)
	 * 
	 * Removes a preset that is tagged with the guide/show id. 
	 * deletePreset(String) calls PresetSaver AsyncTask
	 * 
	 * @param {String} Guideid
	 * 
	 * @see {PresetSaver}
	 */
	
	public void deletePreset(String guideid){
		PresetSaver saver = new PresetSaver();
		// Runs the delete request off the UI thread; PresetSaver.onPostExecute then reopens the
		// presets list.
		saver.execute(guideid);
	}

	/*
	 * showLoadingDialog()
	 * 
	 * Displays the progress dialog. 
	 * 
	 *
	 */
	
	public void showLoadingDialog(){
		
		OnCancelListener progressCancelListener = null;
		
		try{
		// The dialog is indeterminate and cancelable. The listener installed below replaces this
		// one, so cancelling dismisses the dialog and then goes back one level through
		// onBackPressed.
		progressDialog = ProgressDialog.show(this.getParent(), null,
				appContext.getString(R.string.loading), true, true, 
				new OnCancelListener() {
			        public void onCancel(DialogInterface dialog) {
			        	onBackPressed();
			        }
			    });
		}catch(Exception e){
			AppLog.error("RadioTab::Activity", "Error trying to put up dialog. " + e);
		}
		
		
		progressCancelListener = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				logDebug("GOT THE CANCEL");
				dismissLoadingDialog();
				onBackPressed();
			}
		};
		
		// Installed after show() and replacing the listener passed to it, so back or an outside
		// tap during loading dismisses the dialog before onBackPressed.
		progressDialog.setOnCancelListener(progressCancelListener);

	}
	
	/*
	 * resolveStreamUrl(String)
	 * 
	 * Calls StreamUrlResolver AsyncTask to resolve a station stream url, 
	 * downloading and parsing it first if it is a playlist file.
	 * 
	 * @param {String} url
	 * 
	 * @see {StreamUrlResolver}
	 */
	public void resolveStreamUrl(String url){
		
		StreamUrlResolver task = new StreamUrlResolver();
		// The first resolving pass; on success it hands off to checkPlaylist.
		task.execute(url);
	}
	
	/*
	 * checkPlaylist(String)
	 * 
	 * Calls PlaylistResolver to double-check the url for playlist files
	 * before starting the player.
	 * 
	 * @param {String} url
	 * @see {PlaylistResolver}
	 */
	
	public void checkPlaylist(String url){
		PlaylistResolver task = new PlaylistResolver();
		// The second pass; on success it hands off to launchPlayer.
		task.execute(url);
	}
		
	/*
	 * launchPlayer(String)
	 * 
	 * Checks to see if the URL we found is still connected and starts playing
	 * 
	 * @param {String}url
	 * 
	 * @see {UrlChecker} 
	 */
	
	private void launchPlayer(String url){
		UrlChecker task = new UrlChecker();
		// The last step before playback: UrlChecker probes the URL and calls playRadio only on
		// HTTP 200.
		task.execute(url);
	}
	
	private static void logDebug(String message){
		// Messages are built even while logging is off, because the string concatenation runs
		// before the check.
		if(debugLogging)
			AppLog.debug("RadioTab::Activity", message);
	}
	
	/*
	 * MenuLoader :: AsyncTask
	 * 
	 * Asynchronous task used to handle parsing the menu based on the
	 * current URL path
	 * 
	 */
	
	public class MenuLoader extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>{	
    	
        @Override
        protected void onPreExecute() {
            
        	// Runs on the UI thread before doInBackground. menuLoaded is cleared first so the
        	// delayed dialog can tell that loading is still going on.
        	menuLoaded = false;
            stationList = new ArrayList<HashMap<String, String>>();
        	// The Handler binds to the UI thread's looper here, so the Runnable posted by the
        	// sleeper thread runs on the UI thread.
        	handler = new Handler();
        	
            super.onPreExecute();
            
        	// Waits 750 ms and then shows the loading dialog only if the menu has not arrived yet,
        	// so fast loads never flash a dialog. An interrupt ends the thread without posting.
        	new Thread(new Runnable(){

            @Override
            public void run(){

              try {
                    Thread.sleep(750);
                  } catch (InterruptedException e) {
                    return;
                }

                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(!menuLoaded){
                			
                			try{
                        		progressDialog = ProgressDialog.show(RadioTabActivity.this.getParent(), null,
                        				appContext.getString(R.string.loading), true, true,
                        				new OnCancelListener() {                        
                        			        public void onCancel(DialogInterface dialog) {
                        			        	// Cancelling the dialog cancels the task, so
                        			        	// AsyncTask calls onCancelled instead of
                        			        	// onPostExecute and the list is not filled.
                        			        	MenuLoader.this.cancel(true);
                        			        }
                        			    });                     		

                        	}catch(Exception e){
                        		AppLog.error("RadioTab::Activity", "Error trying to put up dialog. " + e);
                        	}
                        }
                    }
                });
            }
          }).start();

        }

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			
			// Reads the static currentUrl set before this page started. A null reply makes the
			// task return null, which onPostExecute turns into the bad-station toast.
			JSONObject json = RadioUrlParser.fetchJson(currentUrl);
			
			logDebug("Starting into JSON task");			
			logDebug("OUR URL----------> " + currentUrl);
	
			try {
				
				if(json == null){
					AppLog.error("RadioTab::Activity", "Error, probably internet connection issue.");
					return null;	
				}
					
				// If "body" is missing, a JSONException is thrown, and the catch below discards
				// the whole list.
				JSONArray body = json.getJSONArray("body");

				int fullBodyLength = body.length();
				
		    	if(fullBodyLength <= 0)
		    	{
		    			// No menu items: show a single row that retries on click
		    			HashMap<String, String> map = new HashMap<String, String>();
	
	    				map.put("id", String.valueOf("911"));
	    				map.put("text", "No Data");
	    				map.put("subtext", "Press to Retry");
	    				map.put("type", "reload");
	    				map.put("image", "error");
	    				logDebug("Built Error Line");
	    				
	    				stationList.add(map);
	    				
	    				AppLog.info("RadioTab::Activity", "History: " + RadioGroup2Activity.radioNames.toString());
	    				AppLog.info("RadioTab::Activity", "NavHistory: " + RadioGroup2Activity.radioHistory.toString());
		    			
			    	} else {
		    	
						// Copies the known keys of each entry. Missing is_preset, subtext and
						// image become the strings "false", "null" and "null", and a missing type
						// becomes "separator"; StationAdapter checks for those marker strings.
						for (int i = 0; i < body.length(); i++) {
						    HashMap<String, String> map = new HashMap<String, String>();
						
						    JSONObject stationAttributes = body.getJSONObject(i);
						    
						    if(stationAttributes.has("text"))
								map.put("text",stationAttributes.getString("text"));
							if(stationAttributes.has("key"))
								map.put("key",stationAttributes.getString("key"));
							if(stationAttributes.has("guide_id"))
								map.put("guide_id", stationAttributes.getString("guide_id"));
							if(stationAttributes.has("current_track"))
								map.put("current_track", stationAttributes.getString("current_track"));
							if(stationAttributes.has("now_playing_id"))
								map.put("now_playing_id", stationAttributes.getString("now_playing_id"));
							if(stationAttributes.has("show_id"))
								map.put("show_id", stationAttributes.getString("show_id"));
							if(stationAttributes.has("URL"))
								map.put("URL", stationAttributes.getString("URL"));
							if(stationAttributes.has("is_preset"))
								map.put("is_preset", stationAttributes.getString("is_preset"));
							else{
								map.put("is_preset", "false");
							}
							if(stationAttributes.has("subtext"))
								map.put("subtext", stationAttributes.getString("subtext"));
							else{
								map.put("subtext", "null");
							}
							if(stationAttributes.has("image"))
								map.put("image", stationAttributes.getString("image"));
							else{
								map.put("image", "null");
							}
							if(stationAttributes.has("type")){
								map.put("type", stationAttributes.getString("type"));
							} else{
								map.put("type", "separator");
							}
							
							// containsValue checks every value of the row, not one key, so any
							// field exactly equal to "ERROR" turns the row into a retry row.
							if (map.containsValue("ERROR")){
								map.put("text", "Connection Error");
								map.put("subtext", "Press to Retry");
								map.put("type", "reload");
								map.put("image", "error");
								logDebug("Built Error Line");
							}
								
							// These keyword checks run in order and each one overwrites image. For
							// example, a row with the values "presets" and "music" ends up with
							// type "presets" but image "music".
							if (map.containsValue("presets")){
								map.put("image", "mypresets");
								map.put("type", "presets");
							}
							
							if (map.containsValue("local")){
								map.put("image", "local");
							}
							
							if (map.containsValue("music")){
								map.put("image", "music");
							}
							
							if (map.containsValue("talk")){
								map.put("image", "talk");
							}
							
							if (map.containsValue("sports")){
								map.put("image", "sports");
							}
							
							if (map.containsValue("location")){
								map.put("image", "location");
							}
							
							if (map.containsValue("language")){
								map.put("image", "language");
							}

							if (map.containsValue("podcast")){
								map.put("image", "podcasts");
							}
							
							// Rows with any value equal to the localized Settings label are left
							// out of the list, but their children below are still added.
							if(map.containsValue(getString(R.string.settings))){
								logDebug("\"Settings\" is removed from the HashMap.");
							}else{
								stationList.add(map);
							}
								
							// Children are flattened into the same list right after their parent,
							// without the keyword icons or the Settings filter. Their id is i + j;
							// for example, child 2 of entry 1 gets "3".
							if(stationAttributes.has("children")) {
						    JSONArray children = stationAttributes.optJSONArray("children");
						
						    	for(int j = 0; j < children.length(); j++) {
						    		
						    		map = new HashMap<String, String>();
						    		JSONObject stationAttrs = children.getJSONObject(j);
						    		
						    		map.put("id", String.valueOf(i+j));
						    		
						    		if(stationAttrs.has("text"))
								    map.put("text", stationAttrs.getString("text"));
									if(stationAttrs.has("key"))
									    map.put("key",stationAttrs.getString("key"));
									if(stationAttrs.has("guide_id"))
										map.put("guide_id", stationAttrs.getString("guide_id"));
									if(stationAttrs.has("show_id"))
										map.put("show_id", stationAttrs.getString("show_id"));
									if(stationAttrs.has("current_track"))
										map.put("current_track", stationAttrs.getString("current_track"));
									if(stationAttrs.has("now_playing_id"))
										map.put("now_playing_id", stationAttrs.getString("now_playing_id"));
									if(stationAttrs.has("URL"))
										map.put("URL", stationAttrs.getString("URL"));
									if(stationAttrs.has("is_preset"))
										map.put("is_preset", stationAttrs.getString("is_preset"));
									else{
										map.put("is_preset", "false");
									}
									if(stationAttrs.has("subtext"))
										map.put("subtext", stationAttrs.getString("subtext"));
									else{
										map.put("subtext", "null");
									}
									if(stationAttrs.has("image"))
										map.put("image", stationAttrs.getString("image"));
									else{
										map.put("image", "null");
									}
									if(stationAttrs.has("type")){
										map.put("type", stationAttrs.getString("type"));
									} else{
										map.put("type", "separator");
									}
						
									stationList.add(map);
						    		
						    		}
							
								}
						    	
							}
	
				    	}
			} catch(JSONException e)	        {
				e.printStackTrace();
				AppLog.error("RadioTab::Activity", "Error parsing data " + e.toString());
				// A parse error anywhere drops every row built so far, and onPostExecute shows the
				// error toast.
				stationList = null;
	        } 
			
			return stationList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			
		// Set first, so a delayed dialog that has not been posted yet will not open after the list
		// appears.
		menuLoaded = true;
			
		super.onPostExecute(result);
						
			if(result == null){
				
				showErrorAndDismiss();
			
			} else{			
				// An empty body still arrives here as the single retry row, so an empty reply
				// never leaves an empty list.
				getListView().setAdapter(new StationAdapter(result, ContextHolder.getAppContext()));
				
				dismissLoadingDialog();
			}
		}
	}
	
	/*
	 * UrlChecker :: AsyncTask
	 * 
	 * Async task checks the validity of the playable stream URL
	 * 
	 */
	
	private class UrlChecker extends AsyncTask<String, Void, Integer> {

		/**
		 * Stays 0 when the connection fails, which onPostExecute treats as failure like any code
		 * other than 200.
		 */
		int responseCode = 0;
		String url = null;		

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Integer doInBackground(String... strings) {
	   	 	url = strings[0];
	    
	    try {
	        // getResponseCode sends the request and waits for the status line. HttpURLConnection
	        // follows same-protocol redirects by default, so a redirect is judged by the final
	        // response.
	        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
	        responseCode = connection.getResponseCode();
	    } catch (Exception e) {
	    	AppLog.error("RadioTab::Activity", "error trying to check URL for radio player. --> " + e);
	    }
	    try {
			// A fixed one-second pause before returning, on success and on failure alike.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.interrupted();
		}
	    return responseCode;
		}
		
		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected void onPostExecute(Integer value) {
			// Uses the fields set in doInBackground rather than the value parameter. Only exactly
			// 200 starts playback; the loading dialog is left for metaReceiver to close.
			if(responseCode == 200 && url != null){
				mediaUtils.playRadio(url);
			}
			else{
				showErrorAndDismiss();
			}
		}
	}

	/*
	 * StreamUrlResolver :: AsyncTask
	 * 
	 * Async task resolves the station stream url, parsing playlist files,
	 * and hands the result on to PlaylistResolver
	 * 
	 */
	
	public class StreamUrlResolver extends AsyncTask<String, Void, String>{

		Handler handler = new Handler();
		String error = null;
		String url = null;
		
		@Override
		protected void onPreExecute() {
			menuLoaded = false;
			logDebug("DIALOG HELP 3");
		}

		@Override
		protected String doInBackground(String... paramUrl) {
			
			// Only URLs starting with "http" pass, and "https" passes too because just the first
			// four characters are compared.
			if(paramUrl[0].substring(0, 4).equals("http")){
				
				// Follows redirects first; null means the redirect could not be resolved, and the
				// chain stops with an error.
				String resolvedUrl = MediaUtils.resolveRedirect(paramUrl[0]);
				
				if(resolvedUrl != null){
					
					// The stream type is checked first. Only then is a playlist file downloaded;
					// anything else playable is used as it is.
					if(PlaylistChecker.isPlayableStream(resolvedUrl)){
						
						if(PlaylistChecker.isPlaylistFile(resolvedUrl)){
							logDebug("PLAYLIST FILE");
							
							try {
								// downloadPlaylist fills the static MediaUtils.playlistUrls, and
								// the first entry is taken with remove(0). Once error is set,
								// onPostExecute stops the chain even if a URL was taken below.
								mediaUtils.downloadPlaylist(resolvedUrl, appContext);
							} catch (IOException e) {
								e.printStackTrace();
								AppLog.error("RadioTab::Activity", "GO TO ERROR HERE == Error Downloading PLS or M3U file!");
								error = "Error Downloading PLS or M3U file!";
							}
							
							if(MediaUtils.playlistUrls.size() > 0){
								logDebug("URLS: " + MediaUtils.playlistUrls);
								url = MediaUtils.playlistUrls.remove(0);
								
								// A null entry falls back to the unparsed URL, but error is set as
								// well, so the chain still stops.
								if(url == null){
									AppLog.error("RadioTab::Activity", "GO TO ERROR HERE == Parsed URL is null!");
									error = "Parsed URL is null! - Station is down or connectivity issue.";
									url = resolvedUrl;
								}
							}
							
							logDebug("AFTER PARSE = " + url);
							
							if(url == null){
								AppLog.error("RadioTab::Activity", "GO TO ERROR HERE == URL is null");
								error = "Station down or unsupported format.";
							}
						} else {
							logDebug("We should be able to play this file :" + resolvedUrl);
							url = resolvedUrl;
						}
					} else {
						AppLog.error("RadioTab::Activity", "GO TO ERROR HERE == INCOMPATIBLE STREAM TYPE!");
						error = "INCOMPATIBLE STREAM TYPE!";
					}
				} else {
					AppLog.error("RadioTab::Activity", "GO TO ERROR HERE2 == URL is null");
					error = "URL is null! - Station is down or connectivity issue.";
				}
			} else {
				// Non-http URLs are refused, and the error message includes the prefix from
				// PlaylistChecker.prefixOf.
				AppLog.error("RadioTab::Activity", "GO TO ERROR HERE == Error: Starting URL format not supported: "
						+ PlaylistChecker.prefixOf(paramUrl[0]));
				error = "Starting URL format not supported: " + PlaylistChecker.prefixOf(paramUrl[0]);
				url = null;
			}
			
			return url;
		}

		@Override
		protected void onPostExecute(String resolvedUrl) {
			logDebug(">>>>>>> " + resolvedUrl + " <<<<<<<");
			logDebug("ERROR = " + error);
			
			// Both conditions are needed to go on to the second pass. On failure only the dialog
			// closes; no toast is shown here.
			if((error == null) && (resolvedUrl != null)){
				logDebug(" ");
				logDebug("MOVING ON TO DOUBLECHECKER...");
				logDebug(" ");
				checkPlaylist(resolvedUrl);
			} else {
				logDebug("GETAGOODURL, postexecute dismisses dialog");
				dismissLoadingDialog();
				logDebug(error);
			}
		}
	}
		
	/*
	 * PlaylistResolver :: AsyncTask
	 * 
	 * Async task handles the double-check to make sure we are passing the result of the 
	 * "check Playlist" on to UrlChecker
	 * 
	 */
	
	public class PlaylistResolver extends AsyncTask<String, Void, String>{

		Handler handler;
		String error = null;
		String url = null;
		
		PlaylistResolver(){
			handler = new Handler();
		}
		
		@Override
		protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... paramUrl) {
				
				if(paramUrl[0].substring(0, 4).equals("http")){
					
					String currentURL = paramUrl[0];
					
					if (currentURL != null) {
						
						// Same playlist handling as StreamUrlResolver, for URLs that reach this
						// pass as a playlist file.
						if (PlaylistChecker.isPlaylistFile(currentURL)) {
							logDebug("PLAYLIST FILE");
							
							try {
								mediaUtils.downloadPlaylist(currentURL, appContext);
							} catch (IOException e) {
								e.printStackTrace();
								AppLog.error("RadioTab::Activity", "GO TO ERROR HERE == Error Downloading PLS or M3U file!");
								error = "Error Downloading PLS or M3U file!";
							}
							
							if (MediaUtils.playlistUrls.size() > 0) {
								url = MediaUtils.playlistUrls.remove(0);
								
								if (url == null) {
									AppLog.error("RadioTab::Activity", "GO TO ERROR HERE == Parsed URL is null!");
									error = "Parsed URL is null! - Station is down or connectivity issue.";
									url = currentURL;
								}
							}
							
							if (url == null) {
								AppLog.error("RadioTab::Activity", "GO TO ERROR HERE == URL is null");
								error = "Station down or unsupported format.";
							}
						} else {
							url = currentURL;
						}
					} else {
						AppLog.error("RadioTab::Activity", "GO TO ERROR HERE == URL is null");
						error = "URL is null - Station is down or connectivity issue.";
					}
				} else {
					AppLog.error("RadioTab::Activity", "GO TO ERROR HERE == Error: Starting URL format not supported: "
							+ PlaylistChecker.prefixOf(paramUrl[0]));
					error = "Starting URL format not supported: " + PlaylistChecker.prefixOf(paramUrl[0]);
				}
		
				// A second round for a URL taken from a playlist that is itself a playlist. Its
				// first entry replaces url, a null entry keeps url as it was, and download errors
				// here are only logged.
				if (MediaUtils.isPlaylistUrl(url)) {
					
					try {
			    		
						mediaUtils.downloadPlaylist(url, RadioTabActivity.this);
					
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    			AppLog.error("RadioTab::Activity", "Error parsing playlist!");
		    			
		    		}
					
					if (MediaUtils.playlistUrls.size() > 0) {
						
						String nonPlaylistUrl = MediaUtils.playlistUrls.remove(0);
						
						if(nonPlaylistUrl == null){
							logDebug("2nd parce check returns null");
						} else{
							url = nonPlaylistUrl;
						}													
					}
				}
		
				return url;
		}

		@Override
		protected void onPostExecute(String finalUrl) {

				// Success records the final URL as playerUrl, lastUrl and stationUrl before
				// UrlChecker probes it; on failure only the dialog closes.
				if((error == null) && (finalUrl != null)){
					logDebug("Done parsing playlist.");
    				playerUrl = finalUrl;
					if (finalUrl != null) {
						lastUrl = finalUrl;
						stationUrl = finalUrl;
						
						launchPlayer(finalUrl);
						
						
					}
				} else {
					logDebug("Doublechecker, postexecute, dismisses dialog");
					dismissLoadingDialog();
					logDebug(error);
				}
		}
	}
	
	/*
	 * PresetSaver :: AsyncTask
	 * 
	 * Asynchronous task that removes a preset from the server and then 
	 * reloads the presets list.
	 * 
	 */
	
	public class PresetSaver extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... guideIds) {

			// Builds the removal URL for the given guide or show id with urlBuilder.
			String url = urlBuilder.getPresetRemoveUrl(guideIds[0]);

			HttpGet get = new HttpGet(url);
			String responseString = null;

			// Network errors are printed and leave responseString null. onPostExecute reloads the
			// presets page either way.
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				responseString = EntityUtils.toString(client.execute(get).getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (responseString != null) {
					new JSONObject(responseString);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// After the request, reopens the presets list with CLEAR_TOP and presetsMode on, so
			// the list is fetched again from the server.
			String url = urlBuilder.getPresetsUrl();
			
			logDebug("done with preset = ");

			if(mediaUtils != null) {
				mediaUtils.setPresetMode(false); 
			}
			
			Intent intent = new Intent(getParent(), RadioTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			setCurrentUrl(url);
			setPresetsMode(true);
			
			((TabGroupActivity) getParent()).startTab("RadioTabActivity",
                    intent);

		}

	}

	/*
	 * StationDetailsLoader :: AsyncTask
	 * 
	 * Asynchronous task that populates the details from the result of the menu item 
	 * clicked, if it has details to parse. 
	 * 
	 */

	public class StationDetailsLoader extends AsyncTask<String, Void, Void>{
		
	        @Override
	        protected void onPreExecute() {
	        	
	            super.onPreExecute();
	    		// Shows the cancelable loading dialog before the fetch starts; it stays open until
	    		// playback reports metachanged or an error closes it.
	    		showLoadingDialog();

	        }
	        
			@Override
			protected void onCancelled() {
				
				logDebug("OnCancelled");
				this.cancel(true);
			}

			@Override
			protected Void doInBackground(String... stationURL) {
				
				stationData = new ArrayList<HashMap<String, String>>();
				// Cleared first, so a failed fetch or an empty reply leaves no URL to play, not the
				// last station's.
				finalUrl = null;
				// Uses the static stationUrl set by onListItemClick, not the task parameter.
				JSONObject json = RadioUrlParser.fetchJson(stationUrl);
										
				try {
					
					if(json == null){
						AppLog.error("RadioTab::Activity", "Error, probably internet connection issue.");
						return null;
					}
					JSONArray body = json.getJSONArray("body");
					
					// Each entry of the reply is mapped, but only the first one is used below. For
					// example, with two stream entries, the second is never tried.
					for (int i = 0; i < body.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
					
						JSONObject stationAttributes = body.getJSONObject(i);
						map.put("id", String.valueOf(i));
			
						if(stationAttributes.has("element") )
							map.put("element", stationAttributes.getString("element"));
						if(stationAttributes.has("bitrate") )
							map.put("bitrate", stationAttributes.getString("bitrate"));
						if(stationAttributes.has("media_type") )
							map.put("media_type", stationAttributes.getString("media_type"));
						if(stationAttributes.has("is_direct"))
							map.put("is_direct", stationAttributes.getString("is_direct"));
						if(stationAttributes.has("url"))
							map.put("url", stationAttributes.getString("url"));
						
						stationData.add(map);
				
					}
				
					// An empty body returns early, leaving finalUrl null so onPostExecute takes
					// the no-URL path.
					if(stationData.isEmpty()){
						return null;
					}
					isDirect = stationData.get(0).get("is_direct");
					mediaType = stationData.get(0).get("media_type");
					finalUrl = stationData.get(0).get("url");
					bitrate = stationData.get(0).get("bitrate");
							
				} catch(JSONException e) {
						e.printStackTrace();
						AppLog.error("RadioTab::Activity", "Error parsing station URL data " + e.toString());
					}	
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// Saves stationUrl as lastUrl and then clears it, so later code cannot reuse the
				// directory URL as a stream URL.
				lastUrl = stationUrl;
				stationUrl = null;
				
				logDebug("direct? " + isDirect);
				logDebug("stationType: " + mediaType);
				logDebug("bitrate: " + bitrate);
				logDebug("finalURL? " + finalUrl);
				
				playerUrl = finalUrl;
				
				isLoading = false;
					
				// With no URL, the dialog closes and this page finishes, which drops back to the
				// page below it in the tab group.
				if(playerUrl == null){
					
					AppLog.error("RadioTab::Activity", "ERROR: No URL for us to play!");
					dismissLoadingDialog();										
					logDebug("Post execute, no URL, dismisses dialog");
					finish();
				
				} else if(isDirect != null && isDirect.contains("true")) {
					
					if(PlaylistChecker.isPlaylistFile(playerUrl)){
						resolveStreamUrl(playerUrl);
					} else{
						logDebug("Going straight to player.");
						logDebug("**************** URL info ****************");
						logDebug("URL: " + playerUrl);
						
						launchPlayer(playerUrl);
					}
				
				} else {
					
					AppLog.info("RadioTab::Activity", "We found a station but we need to parse it some more...");
					logDebug("**************** URL info ****************");
					logDebug("URL: " + playerUrl);
					resolveStreamUrl(playerUrl);
					
				}

			}
	}

	/*
	 * StationAdapter :: Adapter
	 * 
	 * Adapter that holds all the needed information for the stationlist ListView.
	 * 
	 */
	
    private class StationAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, String>> stations;
        private LayoutInflater mInflater;

        public StationAdapter(ArrayList<HashMap<String, String>> stations, Context context) {
            this.stations = stations;
            // Keeps the list passed in, not a copy; the inflater comes from the given context.
            mInflater = LayoutInflater.from(context);
        }
        

        @Override
        public int getCount() {
            return stations.size();
        }

        @Override
        public Object getItem(int position) {
            return stations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

		@Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;
            
            // Inflates a row only when there is no view to recycle, and caches its child views in
            // a ViewHolder stored as the view's tag.
            if(view == null){
                view = mInflater.inflate(R.layout.stationlistitem, null);
                
                holder = new ViewHolder();
                holder.firstLine = (TextView) view.findViewById(R.id.firstLine);
                holder.firstLine.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.firstLine.setSelected(true);
                holder.secondLine = (TextView) view.findViewById(R.id.secondLine);
                holder.secondLine.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.secondLine.setSelected(true);
                holder.stationIcon = (ImageView) view.findViewById(R.id.stationimage);
                holder.radioIcon = (ImageView) view.findViewById(R.id.radioicon);
                // navigationText and tuneInIcon are looked up in the activity layout, not in the
                // row, so every holder points at the same page views.
                holder.navigationText = (TextView) findViewById(R.id.navigation);
                holder.tuneInIcon = (ImageView) findViewById(R.id.tuneinlogo);
                holder.lineLayout = (LinearLayout) view.findViewById(R.id.stationlistlayout);
             		                
                view.setTag(holder);
               
            } else {
                holder = (ViewHolder) view.getTag();
            }
            
            // The long-click listener is set again on every getView call while presets mode is on;
            // it is never set otherwise.
            if(presetsMode){
            	getListView().setOnItemLongClickListener(RadioTabActivity.this);
            	holder.navigationText.setVisibility(View.VISIBLE);
                holder.navigationText.setText(navBarText);
                holder.tuneInIcon.setVisibility(View.GONE);
            }else{
            	holder.navigationText.setText(navBarText);
            }
            
            String subtext = stations.get(position).get("subtext");
            String image = stations.get(position).get("image");
            String type = stations.get(position).get("type");
            
            // "null" is the marker MenuLoader stores when the reply has no subtext; such a row
            // hides its second line.
            if(subtext == "null"){
            	holder.secondLine.setVisibility(View.GONE);
            } else{
            	holder.secondLine.setText(stations.get(position).get("subtext"));
            	holder.secondLine.setVisibility(View.VISIBLE);
            	holder.secondLine.setTypeface(null,Typeface.ITALIC);
            }
            
            // Known markers select a built-in icon. Any other image value is treated as a URL, and
            // the image loader loads it into stationIcon.
            if(image == "null"){
            	holder.stationIcon.setVisibility(View.GONE);
            	holder.radioIcon.setVisibility(View.GONE);
            } else {
            	
            	if(image == "local"){
            		
            		holder.stationIcon.setVisibility(View.GONE);  
                	holder.radioIcon.setVisibility(View.VISIBLE);
            		holder.radioIcon.setImageResource(R.drawable.icon_radio_local);
            		
            	} else if(image == "music"){
            		
            		holder.stationIcon.setVisibility(View.GONE);  
                	holder.radioIcon.setVisibility(View.VISIBLE);
            		holder.radioIcon.setImageResource(R.drawable.icon_radio_music);
            		
            	} else if(image == "talk"){
            		
            		holder.stationIcon.setVisibility(View.GONE);  
                	holder.radioIcon.setVisibility(View.VISIBLE);
            		holder.radioIcon.setImageResource(R.drawable.icon_radio_talk);
            		
            	} else if(image == "sports"){
            		
            		holder.stationIcon.setVisibility(View.GONE);  
                	holder.radioIcon.setVisibility(View.VISIBLE);
            		holder.radioIcon.setImageResource(R.drawable.icon_radio_sports);
            		
            	}
            	
            	else if(image == "location"){ 
             		
             		holder.stationIcon.setVisibility(View.GONE);  
                 	holder.radioIcon.setVisibility(View.VISIBLE);
             		holder.radioIcon.setImageResource(R.drawable.icon_radio_locations);
             		
             	}
             	
             	else if(image == "language"){
             		
             		holder.stationIcon.setVisibility(View.GONE);  
                 	holder.radioIcon.setVisibility(View.VISIBLE);
             		holder.radioIcon.setImageResource(R.drawable.icon_radio_languages);
             		
             	}
            	
            	else if(image == "podcasts"){
            		
            		holder.stationIcon.setVisibility(View.GONE);  
                	holder.radioIcon.setVisibility(View.VISIBLE);
            		holder.radioIcon.setImageResource(R.drawable.icon_radio_podcasts);
            		
            	} else if(image == "search"){
            		
            		holder.stationIcon.setVisibility(View.GONE);  
                	holder.radioIcon.setVisibility(View.VISIBLE);
            		holder.radioIcon.setImageResource(R.drawable.icon_search);
            		
            	} else if(image == "error"){
            		
            		holder.stationIcon.setVisibility(View.GONE);
                	holder.radioIcon.setVisibility(View.VISIBLE);
            		holder.radioIcon.setImageResource(R.drawable.reload);
            		
            	} else if(image == "mypresets"){
            		
            		holder.stationIcon.setVisibility(View.GONE);  
                	holder.radioIcon.setVisibility(View.VISIBLE);
            		holder.radioIcon.setImageResource(R.drawable.icon_radio_favorites);
            		
            	} else {
            		
            		// Tags the icon view with its image URL so a recycled view carries the URL of
            		// the row it now shows.
            		holder.stationIcon.setTag(stations.get(position).get("image"));
            		holder.stationIcon.setVisibility(View.VISIBLE);
                	holder.radioIcon.setVisibility(View.GONE);
                	imageLoader.displayImage(image, holder.stationIcon);
            	}
            	
            }
            
            // Both branches reset size, colour, typeface and background, because recycled views
            // keep the last row's styling. For example, a former header view reused for a station
            // gets its 20 text size back.
            if(type == "separator"){
            	
            	view.setBackgroundResource(R.drawable.row_header);
            	holder.firstLine.setTextSize((float)12.0);
            	holder.firstLine.setTextColor(Color.LTGRAY);
            	holder.firstLine.setTypeface(null, Typeface.BOLD_ITALIC);
            	
            	holder.radioIcon.setVisibility(View.GONE);
            	holder.lineLayout.setMinimumHeight(12);
            	
            } else {
            	
            	holder.firstLine.setTextSize((float)20.0);
    			view.setBackgroundResource(R.drawable.list_selector);
            	holder.firstLine.setBackgroundColor(Color.TRANSPARENT);
            	holder.firstLine.setTextColor(Color.WHITE);
            	holder.firstLine.setTypeface(null, Typeface.NORMAL);
            }
            
            holder.firstLine.setText(stations.get(position).get("text"));
       
            return view;
        }
        

		/**
		 * Caches a row's child views plus the two page-level views, so getView does not call
		 * findViewById again when a view is recycled.
		 */
		class ViewHolder {
            TextView firstLine;
            TextView secondLine;
            ImageView stationIcon;
            ImageView radioIcon;
            LinearLayout lineLayout;
            TextView navigationText;
            ImageView tuneInIcon;
   
        }
        
    }
	
	/*
	 * GotoPlayerClickListener (implements OnClickListener)
	 * 
	 * This starts the music player activity when the now playing bar button 
	 * is clicked.
	 * 
	 * @see {MusicPlayScreen}
	 */
	
	class GotoPlayerClickListener implements OnClickListener {
	    public void onClick(View v) {
	        //Here is where we will launch the Player
	    	Intent intent = new Intent(v.getContext(), MusicPlayScreen.class);
	    	
	    	// Opens the player screen over the current page with request code 0.
	    	startActivityForResult(intent, 0);
	    }
	}
	
	class SearchClickListener implements OnClickListener {
	    public void onClick(View v) {
	    	// The search button opens the same dialog as the search key, through
	    	// onSearchRequested.
	    	onSearchRequested();
	    }
	}
	
	/*
	 * NowPlayingLoader :: AsyncTask
	 * 
	 * Asynchronous task loads the Now Playing bar with the latest data
	 * from the stream.
	 * 
	 */
	
	private class NowPlayingLoader extends AsyncTask<Void, Void, Bitmap> {

	    private String artistText = null;
	    private String trackText = null;
	    private Bitmap coverBitmap = null;
	    
	    @Override
	    protected void onPreExecute() {

    		AppLog.info("RadioTab::Activity", "Updating Now Playing Bar...");

            // The views are looked up again on the UI thread before the work runs, because the
            // static fields may point at another page's views.
            nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
    		nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
    		nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
	        
	    }

		@Override
		protected Bitmap doInBackground(Void... params) {
			
			// Artist and track come from static Nowplayingbar getters. The cover bitmap is fetched
			// here, off the UI thread.
			artistText = Nowplayingbar.getArtist();
			trackText = Nowplayingbar.getTrack();
			
			if(nowPlayingBar == null)
			{
				nowPlayingBar = new Nowplayingbar();
			}
			
			if(nowPlayingBar != null) 
			{
				coverBitmap = nowPlayingBar.getCoverBitmap(appContext);
			}
    		
	        return coverBitmap;
		}
		
		@Override
	    protected void onProgressUpdate(Void... values) {
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) 
	    {	
	    	// Only values that are not null overwrite the bar, so earlier text or artwork stays
	    	// when a value is missing.
	    	if(artistText != null)
	    	{
	    		if(nowPlayingArtist != null)
	    		{
	    			nowPlayingArtist.setText(artistText);
	    		}
	    		
	    	}
	    	
	    	if(trackText != null)
	    	{
	    		if(nowPlayingTrack != null)
	    		{
	    			nowPlayingTrack.setText(trackText);
	    		}
	    		
	    	}
	    	
			if(result != null)
			{
				if(nowPlayingCover != null)
				{
					nowPlayingCover.setImageBitmap(result);
				}
				
			}
			
			AppLog.info("RadioTab::Activity", "DONE ***** Updating Now Playing Bar.");
			
	    }
	    
	}
	
	/*
	 * BannerReceiver :: BroadcastReceiver
	 * 
	 * Receiver for the banner broadcast that launches the Advertisement 
	 * Banner View with the received banner data.
	 * 
	 * @see {AdvertisementBannerView}
	 */
	
	public class BannerReceiver extends BroadcastReceiver{
	 
		  @Override
		  public void onReceive(Context context, Intent intent) {
			    
			// The msg extra is only logged. Only banner_dict is passed on, once it has been
			// parsed.
			Boolean msg = intent.getExtras().getBoolean("msg");
			String bannerDict = intent.getExtras().getString("banner_dict");
			
			JSONObject banner = null;
			
			// If banner_dict fails to parse, banner stays null and is passed on to
			// AdvertisementBannerView.start as null.
			try {
				banner = new JSONObject(bannerDict);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			logDebug("------------------ BROADCAST RECEIVED -------------------");
			logDebug("------------ I GOT: " + msg);
			
			// Starts the banner view with the application context and this page.
			AdvertisementBannerView.start(appContext, RadioTabActivity.this, banner);
		  }
	}
	
    private class DrawerItemClickListener implements ListView.OnItemClickListener 
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
            // Passes the raw position on; onDrawerItemSelected maps it to Exit, Settings or
            // Cancel.
            onDrawerItemSelected(position);
        }
    }
}
