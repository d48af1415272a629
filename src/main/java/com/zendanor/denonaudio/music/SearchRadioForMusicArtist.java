/*
 * Shows one page of a radio browse directory as a list and turns a tap on a row into navigation or
 * playback. LoadStationsTask fetches JSON from the static pageUrl on a background thread and
 * flattens the "body" array and one level of "children" into string maps. onPostExecute hands
 * those maps to StationAdapter, which picks an icon and style for each row. A tap on a "link",
 * "reload" or "presets" row first rewrites the static fields, then starts a fresh instance of this
 * screen inside the parent TabGroupActivity, and that instance reads the fields when it loads; an
 * "audio" row starts playback instead. In presets mode a long press offers deletion through
 * PresetRemoveTask, which reloads the presets page once the request finishes.
 */
package com.zendanor.denonaudio.music;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ThemedAlertDialogBuilder;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.musicactivities.MusicSearchActivity;
import com.zendanor.denonaudio.radio.IP_Builder;
import com.zendanor.denonaudio.radio.RadioCoverArtActivity;
import com.zendanor.denonaudio.radio.RadioParceURL;
import com.zendanor.denonaudio.radio.RadioUrlParser;
import com.zendanor.denonaudio.tabs.RadioGroup2Activity;
import com.zendanor.denonaudio.tabs.TabGroupActivity;
import com.zendanor.denonaudio.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.ParseException;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List screen for one radio browse page. Its rows are read as JSON from pageUrl. Each deeper page
 * is started as a new instance inside the parent tab group, so state is handed over through static
 * fields. The setters must run before startTab, because onCreate and LoadStationsTask
 * read the fields when the new instance starts.
 */
public class SearchRadioForMusicArtist extends ListActivity implements AdapterView.OnItemLongClickListener
{

	/**
	 * Static, so every instance shares it: the page being opened must set it before calling
	 * startTab, and the new instance's parseStations reads it on its background thread.
	 */
	static String pageUrl;
	static String guideId;
	static String stationTitle;
	static String stationSubtext;
	static String stationImage;
	/**
	 * Holds the URL of the last tapped row; the audio branch of onListItemClick appends to it
	 * before handing it to RadioParceURL.
	 */
	public static String stationUrl;
	/**
	 * Raw "is_preset" string of the last tapped row; parseStations stores "false" when the JSON
	 * has no such key.
	 */
	public static String isPreset;
	/**
	 * Now-playing widgets are static, so each onCreate replaces them with the views of the newest
	 * instance.
	 */
	static ImageView nowPlayingCover;
	static ImageView tuneInLogo;
	static TextView nowPlayingArtist;
	static TextView nowPlayingTrack;
	static ImageButton searchButton;
	static Button goToPlayerButton;
	
	
	/**
	 * Constant false, so log() writes nothing unless this is changed.
	 */
	private static boolean debugLogging = false;
	
	static String outlineType = "outline";
	/**
	 * Builds the browse, preset-list and preset-removal URLs used by the click handlers and
	 * PresetRemoveTask.
	 */
	static IP_Builder ipBuilder = new IP_Builder();
	static String emptyText = "";
	static String nullText = null;
	/**
	 * Read by StationAdapter.getView to decide whether long presses are enabled and the navigation
	 * text shown.
	 */
	static Boolean presetsMode = false;
	/**
	 * Title shown above the list; onCreate writes it into the navigation view only when it is
	 * non-null, so a null value keeps the layout's default text.
	 */
	static String navBarText = null;
	static boolean unusedFlag = false;
	
	Button cancelButton;
	
	ImageLoader imageLoader;
	Handler handler;
	/**
	 * Rebuilt empty in onPreExecute, filled on the background thread, then passed to
	 * StationAdapter in onPostExecute; it is not touched between the last two steps.
	 */
	private ArrayList<HashMap<String, String>> stations;
	/**
	 * Created lazily by the delayed runnable in LoadStationsTask, so it stays null on loads that
	 * finish within the delay.
	 */
	private ProgressDialog loadingDialog;
	MediaUtils playbackInfo;
	String lastUrl=null;
	int selectedIndex = -1;
	private boolean isRefreshing = false;
	Nowplayingbar nowPlayingBar = new Nowplayingbar();	
	
	int startedState = 0;
	/**
	 * Set to false when a load starts and to true in onStationsLoaded; the delayed runnable checks
	 * it to decide whether the progress dialog is still needed.
	 */
	boolean dataLoaded = false;
    RadioCoverArtActivity coverArtActivity = new RadioCoverArtActivity();

	/** 
	 * Sets the URL from which radio station information is requested.
	 */
	public static void setPageUrl(String pageUrl) {
		// Must run before startTab, since the started instance fetches from this URL.
		SearchRadioForMusicArtist.pageUrl = pageUrl;
	}
	
	/** 
	 * Flag which sets Long Click on Presets to be enabled. Normally
	 * disabled for regular radio lists, but enabled for Fav/Preset list.
	 */
	public static void setPresetsMode(Boolean presetsMode) {
		// Static, so it stays in force for every later instance until another branch clears it.
		SearchRadioForMusicArtist.presetsMode = presetsMode;
	}
	
	/** 
	 * Sets the name of the page shown in the navigation text box
	 * above the list.
	 */
	public static void setNavBarText(String navBarText) {
		// Written before the next instance is started so that its onCreate and adapter show the
		// tapped row's title.
		SearchRadioForMusicArtist.navBarText = navBarText;
		log("Setting m_navBarText to: " + navBarText);
	}
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById below, and the load starts last, once the
        // widgets it feeds exist.
        super.onCreate(savedInstanceState);

        
        log("[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[ ON CREATE ]]]]]]]]");
        setContentView( R.layout.listplaceholder );
        
        //Init and cache the ImageLoader instance
        if (imageLoader == null) {
			// Uses the shared loader from the application; StationAdapter needs it for rows whose
			// image is a URL.
			imageLoader = DENONApplication.getImageLoader();
        	
        }
        
        playbackInfo = DENONApplication.getMediaUtils();
        
        ImageView imageView = (ImageView) findViewById(R.id.image);
        
	    // Chooses the action bar background by comparing the app name with three flavour strings;
	    // if none matches, the layout's own background stays.
	    if (getString(R.string.app_name).equals(getString(R.string.audio)))
	    	  imageView.setBackgroundResource(R.drawable.actionbar_background_mm);
	    else if (getString(R.string.app_name).equals(getString(R.string.travel)))
	    	  imageView.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
	    else if (getString(R.string.app_name).equals(getString(R.string.club)))
	    	  imageView.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
        
        
        tuneInLogo = (ImageView) findViewById(R.id.tuneinlogo);
        tuneInLogo.setVisibility(View.VISIBLE);
        
        nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
		nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
		nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
		goToPlayerButton = (Button) findViewById(R.id.gotoplayer_button);
		goToPlayerButton.setOnClickListener(new GoToPlayerClickListener());
		
		searchButton = (ImageButton) findViewById(R.id.search_button);
		searchButton.setOnClickListener(new SearchClickListener());
		
		// The navigation text is set here and again in every getView call, from the same static
		// navBarText.
		TextView navBarTextView = (TextView) findViewById(R.id.navigation);
		if (navBarText != null){
			navBarTextView.setText(navBarText);
		}
		
        // to show stations logo
        tuneInLogo.setVisibility(View.VISIBLE);

        // execute() only schedules the task, so this catch sees errors from starting it, not from
        // the later JSON parsing.
        try {
			loadStations();
		}
		catch (Exception e) {
			AppLog.error("SearchRadioForMusicArtist", "Error parsing.");
			showErrorToast();
		}
    }

    
	@Override
    protected void onPause(){
        super.onPause();
        
        log("RADIO PAUSED !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        
    }
    
    @Override
    public boolean onSearchRequested() {
    	showSearchDialog();
        return true;
    }
    
    /**
     * Wraps the term in percent signs before handing it over, so "jazz" is sent as "%jazz%" under
     * the extra "searchtext" to MusicSearchActivity, started in the parent tab group.
     */
    public void searchFor(String searchTerm){
		searchTerm = "%" + searchTerm + "%";
		Intent i = new Intent(getParent() , MusicSearchActivity.class);
		TabGroupActivity parent = (TabGroupActivity)getParent();
		
		i.putExtra("searchtext", searchTerm);
    	parent.startTab("MusicSearchActivity", i);
    }
    
    /**
     * Builds a one-line search dialog whose Enter key acts as OK and whose Back key acts as
     * Cancel, so that every exit also hides the keyboard.
     */
    private void showSearchDialog(){
		// Handles Back before the keyboard sees it and routes it to the Cancel button, so one
		// press closes both the keyboard and the dialog. cancelButton is only assigned after
		// show(), and until then Back falls through to the default handling.
		final EditText searchInput = new EditText(getParent()) {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && cancelButton != null) {
                    cancelButton.performClick();
                    return true;
                }
                return super.onKeyPreIme(keyCode, event);
            }
        };
        // One line, no suggestions, and a Search action key on the keyboard.
        searchInput.setMaxLines(1);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        
		// Built on the parent activity, because this screen runs inside a tab group.
		AlertDialog.Builder alertBuilder = new ThemedAlertDialogBuilder(getParent());
		alertBuilder.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
		alertBuilder.setCancelable(true);
		alertBuilder.setView(searchInput); 
		alertBuilder.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	Editable editable = searchInput.getText();
            	// Input that is empty or only whitespace just closes the dialog; nothing is
            	// searched.
            	if (editable.toString().trim().length() == 0)
            	{
            		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            		dialog.cancel();
            		return;
            	}
        		//start search query...
            	String searchTerm = editable.toString();
            	// The untrimmed text is searched, so "  rock " becomes "%  rock %".
            	searchFor(searchTerm);
            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            	dialog.cancel();

            }
        });
		alertBuilder.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            	dialog.cancel();

            }
        });
		// The buttons can only be read after show(), which is why okButton and cancelButton are
		// fetched below it.
		AlertDialog dialog = alertBuilder.create();
		dialog.show();
		final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		
		InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open at once, because the EditText would not raise it unprompted.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		// Enter on key-down triggers the OK button, so the same empty-input check and search path
		// run as for a tap.
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is matched, so a single press searches once and not again on
				// key-up.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                    (keyCode == KeyEvent.KEYCODE_ENTER))
                {
					okButton.performClick();
                    return true;
                }
				return false;
			}
		});
		
	}
    
    
    @Override
	public void onStart(){ 
		super.onStart();
		// Connects the shared now-playing bar to this instance each time it becomes visible.
		nowPlayingBar.attach(this);
		startedState = 1;
	}
	@Override
	public void onStop(){ 
		super.onStop();
	}

    public void showErrorToast() {
		Toast.makeText(getParent(),getString(R.string.radio_error_toast), Toast.LENGTH_LONG).show();
    }
    
	public void dismissLoadingDialog() {
		 // Checks both null and isShowing, because the dialog exists only if the delayed runnable
		 // actually showed it.
		 if (loadingDialog != null && loadingDialog.isShowing()){
			try {
				loadingDialog.dismiss();
			}catch (NullPointerException e) {
				AppLog.error("SearchRadioForMusicArtist", "Caught the null pointer!");
			}
		}
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	log("**** ONDESTROY ****");
    	// Close loadingDialog upon leaving this view
		dismissLoadingDialog();
        
    }
    
	
	
	public void loadStations() {
		// Starts the asynchronous load; the rows appear when onPostExecute installs the adapter.
		new LoadStationsTask().execute();
	}

	
	public void showBadStationToast() {
		
		LayoutInflater inflater = getLayoutInflater();
		// Inflates a custom toast layout holding an image and the radio error text.
		View layout = inflater.inflate(R.layout.bad_station,
								(ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.denon_launch);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(ContextHolder.getAppContext().getString(R.string.radio_error_toast));

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	
	@Override public void onBackPressed(){
		super.onBackPressed();
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

		// The item is read through the ListView, whose getItemAtPosition returns the HashMap row
		// from StationAdapter.getItem.
		ListView lv = getListView();
    	
    	super.onListItemClick(l, v, position, id);
        
        // Get values associated with the list-item position clicked
        @SuppressWarnings("unchecked")
		HashMap<String,String> stationSelected = (HashMap<String, String>) lv.getItemAtPosition(position);
        // These statics are set before any branch runs, so the next instance or the playback code
        // can read the tapped row.
        stationTitle = stationSelected.get("text");
        stationSubtext = stationSelected.get("subtext");
		stationImage = stationSelected.get("image");
        stationUrl = stationSelected.get("URL");
        String type = stationSelected.get("type");
        guideId = stationSelected.get("guide_id");
        String showId = stationSelected.get("show_id");
		isPreset = stationSelected.get("is_preset");
		
		log("Is this a saved preset? - " + isPreset);
		
        // Only the exact string "true" counts as a preset; "false", a missing key or a value such
        // as "1" leaves this false.
        Boolean isPresetNow = false;
        
        if (isPreset != null)
        {
        	isPresetNow = (isPreset.equals("true")) ? true : false;
        }
        
        // If the item is a "link" then initiate a list activity of its children
        if (type.equals("link")) {
        	//Set Presets mode off and disable Long Clicks
        	setPresetsMode(false);
        	
        	// Before leaving, pushes the current page URL and the tapped title onto
        	// RadioGroup2Activity's history lists, then starts a child page.
        	RadioGroup2Activity.radioNames.add(pageUrl);
        	RadioGroup2Activity.radioHistory.add(stationTitle);
	    	log("Added to History...LINKS");
        	
            setNavBarText(stationTitle);
        	Intent intent = new Intent(getParent(), SearchRadioForMusicArtist.class); 
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	
        	// Child pages are asked for JSON: a row URL ending in "?id=5" becomes
        	// "?id=5&render=json". This must run before startTab.
        	setPageUrl(stationUrl + "&render=json");
        	TabGroupActivity parent = (TabGroupActivity)getParent();
        	parent.startTab("RadioTabActivity", intent);
        	
        // If the item is to "reload" then load the browse list again
        } else if (type.equals("reload")) {
        	// Retry row, built by parseStations from an error entry: presets mode is cleared and
        	// the top browse URL is opened again.
        	setPresetsMode(false);
        	
        	Intent intent = new Intent(getParent(), SearchRadioForMusicArtist.class);
        	setPageUrl(ipBuilder.getBrowseUrl(ContextHolder.getAppContext()));
			TabGroupActivity parent = (TabGroupActivity)getParent();
        	parent.startTab("RadioTabActivity", intent);
        	
         // If the item is into the presets then initiate as a preset
        } else if (type.equals("presets")) {
        	// Same history push as for links, but the page opens in presets mode, which lets
        	// StationAdapter enable long-press deletion.
        	RadioGroup2Activity.radioNames.add(pageUrl);
        	RadioGroup2Activity.radioHistory.add(stationTitle);
        	setNavBarText(stationTitle);
	    	log("Added to History...FAVS");
	    	
        	// Started with FLAG_ACTIVITY_NO_HISTORY, unlike the link branch, which uses
        	// FLAG_ACTIVITY_NEW_TASK.
        	Intent presetIntent = new Intent(getApplicationContext(), SearchRadioForMusicArtist.class);
        	presetIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        	setPageUrl(stationUrl + "&render=json");
        	// Set after setPageUrl and before startTab, so the new instance loads the preset URL
        	// with long presses enabled.
        	setPresetsMode(true);
			TabGroupActivity parent = (TabGroupActivity)getParent();
        	parent.startTab("RadioTabActivity", presetIntent);
        	
        // If the item is audio, start the stream
        } else if (type.equals("audio")) {
        	// Audio rows start a stream: current playback stops, the station details go to
        	// MediaUtils, and RadioParceURL resolves the stream URL. Rows of type "separator"
        	// match no branch, so tapping them does nothing.
        	log("m_presets = " + presetsMode);
        	setPresetsMode(false);

        	MediaUtils.stopPlayback();
        	
        	// Correct url for streaming by adding additional json-render
        	if (stationUrl.contains("opml.radiotime.com")) {
        	
        		// Only URLs on opml.radiotime.com gain "&render=json"; other stream URLs are
        		// passed on unchanged.
        		stationUrl = stationUrl + "&render=json";
        	}
        	
        	// The row's title, image, subtext, guide_id, show_id and preset flag are stored before
        	// the fetch, so the player can show them.
        	if (playbackInfo != null){
				playbackInfo.setStationName(stationTitle);
				playbackInfo.setStationImage(stationImage);
				playbackInfo.setStationSubtext(stationSubtext);
				playbackInfo.setGuideId(guideId);
        		playbackInfo.setSourceName(showId);
        		playbackInfo.setPresetMode(isPresetNow);
        	}
			// The fetch gets the possibly extended static stationUrl, not the row's original
			// value.
			new RadioParceURL().fetchStationInfo(this, stationUrl);

        }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View v,  int position, long id) {
		
		// Long presses are only registered while presetsMode is on, from StationAdapter.getView.
		log("YEP... That's a long click!");
    	
		// Reads the row from the adapter view passed in, the same HashMap that onListItemClick
		// uses.
		@SuppressWarnings("unchecked")
        HashMap<String,String> stationSelected = 
		(HashMap<String, String>) adapter.getItemAtPosition(position);
        
		// The title is only used in the confirmation message; deletion uses guide_id and show_id.
		final String deleteStation = stationSelected.get("text");
		final String deleteGuideID = stationSelected.get("guide_id");
		final String deleteShowId = stationSelected.get("show_id");

		
		log("HERE---> " + deleteStation + ", " + deleteGuideID);
		log("HERE---> " + deleteStation + " showID, " + deleteShowId);
		
		// A plain AlertDialog.Builder on the parent activity; the search dialog uses
		// ThemedAlertDialogBuilder instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		String deleteMessage1 = getString(R.string.radio_delete_p1);
		String deleteMessage2 = getString(R.string.radio_delete_p2);
		// Joins the two localized halves around the quoted title, for example part1 + " \"Jazz
		// FM\" " + part2.
		String finalMessage = deleteMessage1 + " \"" + deleteStation + "\" "  + deleteMessage2;
		
        // Not cancelable, so the dialog can only be left through Yes or No.
        builder.setMessage(finalMessage)
		
               .setCancelable(false)

               
               .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                   // Each id that is present starts its own PresetRemoveTask. A row with both
                   // guide_id and show_id sends two requests, and each reloads the presets page
                   // when it finishes.
                   public void onClick(DialogInterface dialog, int id) {
                       //delete this station from the preset list
               			log("LONG CLICK");
               			log("show - station: " + deleteShowId + " - " + deleteGuideID);

               			//Delete using the guide_id
               			if (deleteGuideID != null){
               				removePreset(deleteGuideID);
               			}
               			//Delete using the show_id
               			if (deleteShowId != null){
               				removePreset(deleteShowId);
               			}
                   }
               })
               
               .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                   public void onClick(DialogInterface dialog, int id) {
                        //just dismiss ... option not selected
                        dialog.cancel();
                   }
               });

        // show() builds its own dialog, so the dialog from create() here is not the one displayed.
        builder.create();
        builder.show();

    	return true;

    }
    
    
	public void removePreset(String presetID) {
		
		// Runs the removal request off the UI thread; the task reloads the presets list
		// afterwards.
		new PresetRemoveTask().execute(presetID);
		
	}
		

	
	private static void log(String message)
	{
		// Messages are dropped unless debugLogging is on.
		if (debugLogging)
		{
			AppLog.debug("SearchRadioForMusicArtist", message);
		}
	}
	
	
	/**
	 * Sends a removal request for one preset id, then reopens the presets list whatever the
	 * outcome.
	 */
	public class PresetRemoveTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {

			// params[0] is the guide_id or show_id passed to removePreset.
			String presetsURL = ipBuilder.getPresetRemoveUrl(params[0]);
			
			// Synchronous GET on the worker thread with a new DefaultHttpClient; the body is read
			// in full as text.
			HttpGet presetsHttpGet = new HttpGet(presetsURL);
			String text = null;
			try {
				// A network, protocol or parse failure is printed and leaves text null.
				HttpResponse response = new DefaultHttpClient().execute(presetsHttpGet);

				HttpEntity entity = response.getEntity();

				text = EntityUtils.toString(entity);
				

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();

			}
	
			// The request failed, nothing to parse
			if (text == null) {
				// On failure nothing is parsed, but onPostExecute still runs and reloads the list.
				return null;
			}
	
			try {
				// Parses the reply only to check that it is JSON; the object is discarded, and a
				// JSONException is just printed.
				new JSONObject(text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, where starting an activity through the tab group is allowed.
			onPresetRemoved(result);
		}

		protected void onPresetRemoved(Void result) {
			
	
			// Reloads the presets list so that the removed entry disappears.
			String newPresetsURL = ipBuilder.getPresetsUrl();
	
			log("done with preset = ");
			// Started with FLAG_ACTIVITY_CLEAR_TOP in presets mode, so the new instance shows the
			// list with long presses still enabled.
			Intent intent = new Intent(getParent(), SearchRadioForMusicArtist.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Must come before startTab, like the other navigation paths.
			setPageUrl(newPresetsURL);
			setPresetsMode(true);
			TabGroupActivity parent = (TabGroupActivity)getParent();
			parent.startTab("RadioTabActivity", intent);		
	

		}


	}
  
	
	
	/**
	 * Binds the flattened row maps to stationlistitem views. The "image" and "type" values choose
	 * between built-in icons, a remote image and the separator style.
	 */
	private class StationAdapter extends BaseAdapter {
		
	    private ArrayList<HashMap<String, String>> stations;
	    private LayoutInflater inflater;
	    
	
	    /**
	     * Keeps the caller's list without copying it; LoadStationsTask builds a new list on each
	     * load, so this one is not changed afterwards.
	     */
	    public StationAdapter(ArrayList<HashMap<String, String>> stations, Context context) {
	        this.stations = stations;
	        inflater = LayoutInflater.from(context);
	    }
	    
		@Override
	    public int getCount() {
	        return stations.size();
	    }
	    
	    @Override
	    public Object getItem(int i) {
	        // Returns the row HashMap itself, which the click handlers cast back.
	        return stations.get(i);
	    }
	   
	    @Override
	    public long getItemId(int i) {
	        // The position doubles as the id; the "id" value inside the map is not used here.
	        return i;
	    }
	
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        StationViewHolder holder;

	        // Inflates and caches child views only for a new row; recycled rows reuse the holder
	        // from the tag.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.stationlistitem, null);
	            holder = new StationViewHolder();
	            
	            holder.firstLine = (TextView) convertView.findViewById(R.id.firstLine);
	            // Marquee needs the view to be selected before long text will scroll.
	            holder.firstLine.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	            holder.firstLine.setSelected(true);
	            
	            
	            holder.secondLine = (TextView) convertView.findViewById(R.id.secondLine);
	            holder.secondLine.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	            holder.secondLine.setSelected(true);
	            
	            
	            holder.stationImageView = (ImageView) convertView.findViewById(R.id.stationimage);
	            holder.radioIcon = (ImageView) convertView.findViewById(R.id.radioicon);
	            // These two are looked up on the activity, not in the row, so every holder points
	            // at the same navigation text and logo above the list.
	            holder.navigationText = (TextView) findViewById(R.id.navigation);
	            holder.tuneInLogoView = (ImageView) findViewById(R.id.tuneinlogo);
	            
	            holder.listLayout = (LinearLayout) convertView.findViewById(R.id.stationlistlayout);
	            
	            
	            // The holder goes in the view's tag so that the lookups are skipped on reuse.
	            convertView.setTag(holder);
	        } else {
	            holder = (StationViewHolder) convertView.getTag();
	        }
	        
	        // Runs for every bound row, so the long-press listener is registered again on every
	        // getView call in presets mode.
	        if (presetsMode) {
	        	//allow long clicks on presets only
	        	getListView().setOnItemLongClickListener(SearchRadioForMusicArtist.this);
	        	holder.navigationText.setVisibility(View.VISIBLE);
		    	holder.navigationText.setText(navBarText);
		    	// Presets pages hide the logo and show the navigation text; other pages only
		    	// update the text.
		    	holder.tuneInLogoView.setVisibility(View.GONE);
	        	
	        } else {
	        	holder.navigationText.setText(navBarText);
	        }
	        
	        // parseStations fills "subtext", "image" and "type" for every top-level row and child,
	        // so these lookups are non-null.
	        String subtext = stations.get(position).get("subtext");
	        String image = stations.get(position).get("image");
	        String type = stations.get(position).get("type");
	        
	        // "null" here is the literal that parseStations stores when a row has no subtext; such
	        // rows hide the second line.
	        if (subtext == "null") {
	        	holder.secondLine.setVisibility(View.GONE);
	        } else {
	        	holder.secondLine.setText(stations.get(position).get("subtext"));
	        	holder.secondLine.setVisibility(View.VISIBLE);
	        	holder.secondLine.setTypeface(null, Typeface.ITALIC);
	        }
	        
	        // No image at all hides both the remote image and the icon.
	        if (image == "null") {
	        	
	        	holder.stationImageView.setVisibility(View.GONE);
	        	holder.radioIcon.setVisibility(View.GONE);
	        	
	        } else {
	        	// Sentinel names set by parseStations map to built-in icons; for example, a row
	        	// whose values include "talk" carries image "talk" and shows icon_radio_talk.
	        	if (image == "local") {
	        		holder.stationImageView.setVisibility(View.GONE);
	        		holder.radioIcon.setVisibility(View.VISIBLE);
		        	holder.radioIcon.setImageResource(R.drawable.icon_radio_local);
	        	
	        	
	        	} else if (image == "music") {
	        		
	        		holder.stationImageView.setVisibility(View.GONE);
	        		holder.radioIcon.setVisibility(View.VISIBLE);
		        	holder.radioIcon.setImageResource(R.drawable.icon_radio_music);
		        	
		        	
	        	} else if (image == "talk") {
	        		
	        		holder.stationImageView.setVisibility(View.GONE);
	        		holder.radioIcon.setVisibility(View.VISIBLE);
		        	holder.radioIcon.setImageResource(R.drawable.icon_radio_talk);
		        	
		        	
	        	} else if (image == "sports") {
	        		
	        		holder.stationImageView.setVisibility(View.GONE);
	        		holder.radioIcon.setVisibility(View.VISIBLE);
		        	holder.radioIcon.setImageResource(R.drawable.icon_radio_sports);
	        		
		        	
	        	} else if (image == "location") {
	        		
	        		holder.stationImageView.setVisibility(View.GONE);
	        		holder.radioIcon.setVisibility(View.VISIBLE);
		        	holder.radioIcon.setImageResource(R.drawable.icon_radio_locations);
		        	
		        	
	        	} else if (image == "language") {
	        		
	        		holder.stationImageView.setVisibility(View.GONE);
	        		holder.radioIcon.setVisibility(View.VISIBLE);
		        	holder.radioIcon.setImageResource(R.drawable.icon_radio_languages);
		        	
		        	
	        	} else if (image == "podcasts") {
	        		
	        		holder.stationImageView.setVisibility(View.GONE);
	        		holder.radioIcon.setVisibility(View.VISIBLE);
		        	holder.radioIcon.setImageResource(R.drawable.icon_radio_podcasts);
		        	
		        	
	        	} else if (image == "search") {
	        		
	        		holder.stationImageView.setVisibility(View.GONE);
	        		holder.radioIcon.setVisibility(View.VISIBLE);
		        	holder.radioIcon.setImageResource(R.drawable.icon_search);
		        	
		        	
	        	} else if (image == "error") {
	        		
	        		holder.stationImageView.setVisibility(View.GONE);
	        		holder.radioIcon.setVisibility(View.VISIBLE);
		        	holder.radioIcon.setImageResource(R.drawable.reload);
		        	
		        	
	        	} else if (image == "mypresets") {
	        		
	        		holder.stationImageView.setVisibility(View.GONE);
	        		holder.radioIcon.setVisibility(View.VISIBLE);
		        	holder.radioIcon.setImageResource(R.drawable.icon_radio_favorites);
		        	
		        	
	        	} else {
	        
	        		// Any other image value is treated as a URL: the view is tagged with it, and
	        		// ImageLoader loads it into the row.
	        		holder.stationImageView.setTag(stations.get(position).get("image"));
			        holder.stationImageView.setVisibility(View.VISIBLE);
			        holder.radioIcon.setVisibility(View.GONE);
			        // The built-in icon is hidden so that a recycled row does not show both.
			        imageLoader.displayImage(image, holder.stationImageView);
	        	}
	        	
	        	
	        }
	        
	        // The separator is the type parseStations assigns when the JSON has no "type", so such
	        // rows are drawn as small grey bold-italic headers.
	        if (type == "separator") {
	        	convertView.setBackgroundResource(R.drawable.row_header);
	        	holder.firstLine.setTextSize(12);
	        	holder.firstLine.setTextColor(Color.LTGRAY);
	        	holder.firstLine.setTypeface(null, Typeface.BOLD_ITALIC);
	        	holder.radioIcon.setVisibility(View.GONE);
	        	holder.listLayout.setMinimumHeight(12);
	        	
	        } else {
	        	// Ordinary rows reset size, background, colour and typeface, because the view may
	        	// have been a header before.
	        	holder.firstLine.setTextSize(20);
	        	convertView.setBackgroundResource(R.drawable.list_selector);
	        	holder.firstLine.setBackgroundColor(Color.TRANSPARENT);
	        	holder.firstLine.setTextColor(Color.WHITE);
	        	holder.firstLine.setTypeface(null, Typeface.NORMAL);
	        	
	        }
	        
	        // The title is set last, after the styling.
	        holder.firstLine.setText(stations.get(position).get("text"));
	              
	        return convertView;

	    }

	    /**
	     * Caches one row's child views, plus the two activity-level views used for the navigation
	     * text.
	     */
	    class StationViewHolder {
	     
	        TextView firstLine;
	        TextView secondLine;
	        ImageView stationImageView;
	        ImageView radioIcon;
	        LinearLayout listLayout;
	        TextView navigationText;
	        ImageView tuneInLogoView;
	        
	    }
	}
	
	   
	
	/**
	 * Task to async load of list of tracks
	 */
	public class LoadStationsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			
			// Reset first so that the delayed dialog check sees this load as unfinished.
			dataLoaded = false;			
			// A fresh list, so the rows of an earlier load are not mixed in.
			stations = new ArrayList<HashMap<String, String>>();
			// Created here on the UI thread, so runnables posted to it from the timer thread run
			// on the UI thread.
			handler = new Handler(); 

			super.onPreExecute();
			
			// The progress dialog is only put up if the page has not loaded after a short delay
			Thread handlerThread = new Thread (new Runnable() 
	        {  
	    	   // Waits 750 ms on a plain thread, then posts back to the UI thread; loads that
	    	   // finish sooner never show the dialog.
	    	   public void run() 
	    	   { 

	    	        try{  
	    	            // An interrupt ends the timer without posting anything.
	    	            Thread.sleep(750);  
	    	        }catch(InterruptedException e){ 
	    	        return; 
	    	        } 
    	           // dataLoaded is both written and read on the UI thread, so this check sees the
    	           // value left by onStationsLoaded.
    	           handler.post(new Runnable() 
    	           { 
    	               public void run() 
    	               { 
    	            	  //only force the dataLoading view if the dataLoader task still ain't finished
    	                  if (dataLoaded != true)
  	                      {  
    	                	  try  
  	                          {  
    	                		  // Shown on the parent activity, indeterminate and cancelable.
    	                		  loadingDialog=ProgressDialog.show(getParent(), null, ContextHolder.getAppContext().getString(R.string.loading), true,  
  	                                  true, new DialogInterface.OnCancelListener(){  
                                                public void onCancel(DialogInterface dialog){  
                                                    // Cancelling the dialog cancels the task, so
                                                    // onStationsLoaded is not run and the list stays
                                                    // empty.
                                                    LoadStationsTask.this.cancel(true);
                                                }  
                                            });  
  	                          }  
  	                          catch (Exception e)  
  	                          {   
  	                              // Failures while showing the dialog are only logged; the load
  	                              // carries on.
  	                              AppLog.error("SearchRadioForMusicArtist", "Error trying to put up dialog. " + e);
  	                          }
  	                      }
    	               } 
    	         }); 
	    	   }
	        });

			// The timer thread runs alongside the background fetch.
			handlerThread.start();
			
		}

		@Override
		protected Void doInBackground(Void... params) {

			// All network and JSON work runs on the worker thread; the result goes into the
			// stations field, not the return value.
			parseStations();

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Nothing calls publishProgress, and updateProgress is empty.
			updateProgress(values);
		}

		protected void updateProgress(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread once parseStations returns.
			onStationsLoaded(result);
		}
		
		
		 /**
		  * Fetches pageUrl and turns each entry of "body" into a string map. Each entry is
		  * followed directly by its direct children, so the body [A{children:[a1,a2]}, B] gives
		  * the rows A, a1, a2, B. Deeper nesting is not read.
		  */
		 protected Void parseStations(Void... values) {
			 
		        // A JSONException stops the loop, but the rows added before it stay in stations
		        // and are still shown.
		        try {
		        	
		        	// Open and read json information from the url requested
		        	JSONObject thejson = RadioUrlParser.fetchJson(pageUrl); 
		        	// optJSONArray returns null, not an exception, when "body" is missing or is
		        	// not an array.
		        	JSONArray jsonarray = thejson.optJSONArray("body");

		    		for (int i = 0; i < jsonarray.length(); i++) { // iterate through the json station information
		    			HashMap<String, String> map = new HashMap<String, String>();
		        		JSONObject stationObject = jsonarray.getJSONObject(i);
		        		
		        		// The id is the entry's index in "body"; it is stored but not read
		        		// elsewhere in this class.
		        		map.put("id", String.valueOf(i)); // access the item in the list by index
		        		
		        		// check to see if text information exists and also put it in hashmap
		        		if (stationObject.has("text")) {
		    				String key = "text";
		    				String val =  stationObject.getString(key);
		    				// Optional keys are copied only when present, so a map may lack
		    				// "text", "URL", "guide_id" and so on.
		    				map.put(key, val);
		    			}
		    			// check to see if "key" exists and also put it in hashmap
		        		if (stationObject.has("key")) {
		        			String key = "key";
		    				String val =  stationObject.getString(key);
		    				map.put(key, val);
		    			}
		        		// check if guide id exist and put it in hashmap
		        		if (stationObject.has("guide_id")) {
		        			String key = "guide_id";
		    				String val =  stationObject.getString(key);
		    				map.put(key, val);
		    			}
		        		// check if current track exists and put it in the hashmap
		        		if (stationObject.has("current_track")) {
		    				String key = "current_track";
		    				String val =  stationObject.getString(key);
		    				map.put(key, val);
		    			}
		        		// check if now playing id exists and put it in hashmap
		        		if (stationObject.has("now_playing_id")) {
		    				String key = "now_playing_id";
		    				String val =  stationObject.getString(key);
		    				map.put(key, val);
		    			}
		        		// check if show id exist and put it in hashmap
		        		if (stationObject.has("show_id")) {
		        			String key = "show_id";
		    				String val =  stationObject.getString(key);
		    				map.put(key, val);
		    			}
		    			// check if url exists and put it in hashmap
		        		if (stationObject.has("URL")) {
		        			String key = "URL";
		    				String val =  stationObject.getString(key);
		    				map.put(key, val);
		    			}
		        		// check if object is a preset, put it in hashmap for marking as favorites
		        		if (stationObject.has("is_preset")) {
		        			String key = "is_preset";
		    				String val =  stationObject.getString(key);
		    				map.put(key, val);
		    				
		    			} else {
		    				// Missing preset flags become "false", which onListItemClick treats as
		    				// not a preset.
		    				map.put("is_preset", "false");
		    			}
		    			
		    			// check if subtext exists and put it in hashmap
		    			if (stationObject.has("subtext")) {
		    				String key = "subtext";
		    				String val = stationObject.getString(key);
		    				map.put(key, val);
		    			} else {
		    				// The literal "null" here is the sentinel that StationAdapter checks
		    				// to hide the second line.
		    				map.put("subtext", "null");
		    			}
		    			// check if actual image link exists and put it in hashmap
		    			if (stationObject.has("image")) {
		    				String key = "image";
		    				String val =  stationObject.getString(key);
		    				map.put(key, val);
		    			} else {
		    				// The "null" image sentinel hides both image views in the adapter.
		    				map.put("image", "null");
		    			}
		    			// get type to check for what kind of item is it
		    			if (stationObject.has("type")) {
		    				String key = "type";
		    				String val =  stationObject.getString(key);
		    				map.put(key, val);
		    			} else {
		    				// Entries without a type become separator rows: header style in the
		    				// adapter, no action on tap.
		    				map.put("type", "separator");
		    			}
		    			
		    			// turn an error entry into a retry row
	    				if (map.containsValue("ERROR")) {
	    	        		// Any value equal to "ERROR" turns the entry into a retry row of type
	    	        		// "reload"; tapping it reopens the top browse URL.
	    	        		map.put("text", "Connection Error");
	    	        		map.put("subtext", "Press to Retry");
	    	    			map.put("type", "reload");

	    	    			map.put("image", "error");
	    	    		
	    	    			log("Built Error Line");
	    	    			
	    	    		}
		    			
	    				// mark the presets entry with its own image and type
	    	        	if (map.containsValue("presets")) {
	    	        		// containsValue scans all of the row's values. A row whose key is
	    	        		// "presets" gets the favourites icon, and its type becomes "presets"
	    	        		// so that a tap opens presets mode.
	    	        		map.put("image", "mypresets");
        	    			map.put("type", "presets");
	    	    		}
	    	        	// put this image if the object is designated as local
	    	        	if (map.containsValue("local")) {
	    	        		// The icon checks run in order and each can overwrite "image"; a row
	    	        		// holding both "music" and "talk" ends with "talk".
	    	        		map.put("image", "local");

        	    		}
	    				// put this image if the object is designated as music
	    	        	if (map.containsValue("music")) {
	    	        		map.put("image", "music");
	    	    		
        	    		}
	    	        	// put this image if the object is designated as talk
	    	        	if (map.containsValue("talk")) {
	    	        		map.put("image", "talk");
	    	    		}
	    	        	// put this image if the object is designated as sports
	    	        	if (map.containsValue("sports")) {
	    	        		map.put("image", "sports");
	    	    		}
	    	        	// put this image if the object is designated as locations
	    	        	if (map.containsValue("location")) {
	    	        		map.put("image", "location");
	    	    		}
	    	        	// put this image if the object is designated as language
	    			    if (map.containsValue("language")) {
	    			    		// The match is exact, so "language" maps to the "language" icon,
	    			    		// and "podcast" maps to the image name "podcasts" below.
	    			    		map.put("image", "language");
	    			    }
	    			    // put this image if the object is designated as podcasts
	    			    if (map.containsValue("podcast")) {
	    			    		map.put("image", "podcasts");
	    			    }
	    			    
	    			
		    			// leave out the settings item
		    			if (map.containsValue(getString(R.string.settings))) {
		        			// Top-level rows with any value equal to the localized "settings"
		        			// string are left out; their children are still added below.
		        			log("\"Settings\" is removed from the HashMap.");
		        		} else {
		        		
		        			// Only top-level rows go through the error, icon and settings handling
		        			// above; children are copied as they come.
		        			stations.add(map); // add the map to the list passed to the StationAdapter
	 		        		
		        		} 
		    			
		    			
		    			// looping through children of the json object
		        		if (stationObject.has("children")) { 
		        			
		        			// Child rows go straight after their parent, in JSON order.
		        			JSONArray childArray = stationObject.optJSONArray("children");
		        			
		        			for (int j = 0; j < childArray.length(); j++) {
			
		        				HashMap<String, String> childMap = new HashMap<String, String>();
		        				JSONObject childObject = childArray.getJSONObject(j);
		        				
		        				// The child id is parent index plus child index, so child 1 of
		        				// entry 2 gets "3", the same id as entry 3.
		        				childMap.put("id", String.valueOf(i+j));
		        				
		        				if (childObject.has("text")) {
		        					String key = "text";
		        					String val = childObject.getString(key);
		        					childMap.put(key, val);
		        				}
		        				if (childObject.has("key")) {
		        					String key = "key";
		        					String val = childObject.getString(key);
		        					childMap.put(key, val);
		        				}
		        				if (childObject.has("guide_id")) {
		        					String key = "guide_id";
		    	        			String val =  childObject.getString(key);
		    	        			childMap.put(key, val);
		    	        		}
		        				if (childObject.has("show_id")) {
		        					String key = "show_id";
		    	        			String val =  childObject.getString(key);
		    	        			childMap.put(key, val);
		        				}
		        				if (childObject.has("current_track")) {
		        					String key = "current_track";
		        					String val =  childObject.getString(key);
		        					childMap.put(key, val);
		        				}
		        				if (childObject.has("now_playing_id")) {
		            				String key = "now_playing_id";
		            				String val =  childObject.getString(key);
		            				childMap.put(key, val);
		            			}
		        				if (childObject.has("URL")) {
		        	    			String key = "URL";
		        		    		String val =  childObject.getString(key);
		        		    		childMap.put(key, val);
		        				}
		           	    		if (childObject.has("is_preset")) {
		    		    			String key = "is_preset";
		    		    			String val =  childObject.getString(key);
		    		    			childMap.put(key, val);
		    		    			
		    		    		} else {
		    		    			// Children get the same defaults as top-level rows, so the
		    		    			// adapter's lookups never return null.
		    		    			childMap.put("is_preset", "false");
		    		    		}
		        				if (childObject.has("subtext")) {
		        					String key = "subtext";
		        					String val =  childObject.getString(key);
		        					childMap.put(key, val);
		        				} else {
		    	        			childMap.put("subtext", "null");
		    	        		}
		    	        		if (childObject.has("image")) {
		    	        			String key = "image";
		    		        		String val =  childObject.getString(key);
		    		        		childMap.put(key, val);
		    	        		} else {
		        	    			childMap.put("image", "null");
		        	    		}
		    	        		
		        					
		        				if (childObject.has("type")) {
		        					String key = "type";
		        					String val =  childObject.getString(key);
		        					childMap.put(key, val);
		        				} else {
		    	        			// Typeless children also become separator headers.
		    	        			childMap.put("type", "separator");
		    	        		}
		        						           					
		
		        				stations.add(childMap);
		        			}
		    			}
		        		
		        	}	        		
		        
		        } catch (JSONException e) {
		                // This runs on the worker thread, so the toast is posted to the UI thread.
		                e.printStackTrace();
		                AppLog.error("SearchRadioForMusicArtist", "Error parsing data "+e.toString());
		                // This runs on the background thread; the toast's view belongs to the UI thread.
		                runOnUiThread(new Runnable() {
		                	// Builds and shows the custom error toast on the UI thread.
		                	public void run() {
		                		showBadStationToast();
		                	}
		                });
		        }

		        return null;
		    }
		 
		 protected void onStationsLoaded(Void result){
			 
			 // Marks the load finished so that a delayed runnable still pending will not show the
			 // dialog.
			 dataLoaded = true;
			 
			 // AsyncTask's own onPostExecute, called explicitly because this method is reached
			 // from the override.
			 super.onPostExecute(result);
			 ListView list = getListView();
			 // A new adapter is built on each load over the list this task just filled.
			 list.setAdapter(new StationAdapter(stations, SearchRadioForMusicArtist.this));
			 
			 
			 // Closes the progress dialog if the delayed runnable had shown it.
			 dismissLoadingDialog();
			 
		 }
	}
	
	
	/**
	 * Opens the full player screen from the now-playing bar's button.
	 */
	class GoToPlayerClickListener implements View.OnClickListener {

		public void onClick(View v) {
			
			// Initiate the Now Playing bar detail page
			Intent intent = new Intent(v.getContext(), MusicPlayScreen.class);
			// Started for a result with request code 0; this class defines no onActivityResult.
			startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * The search button opens the same dialog as the system search key.
	 */
	class SearchClickListener implements View.OnClickListener {

		/**
		 * Goes through onSearchRequested, which shows the dialog and reports the request as
		 * handled.
		 */
		public void onClick(View v) {
			
			// Open the search dialog
			onSearchRequested();
		}
	}
}
