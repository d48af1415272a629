/*
 * Shows the device's artists as a list inside a tab group and routes taps to album screens.
 * onCreate builds the views and list header, then starts LoadArtistsTask. That task waits on a
 * background thread while RecurringEvent reports a scan, then binds the shared
 * AppEventListener.artistsList to an ArtistAdapter. Tapping the header opens AlbumList, and
 * tapping an artist opens AlbumsForArtistListActivity, both through the parent TabGroupActivity.
 * The scroll position is kept in static fields: saved in onPause and restored in onStart, onResume
 * and after loading. A broadcast receiver, live between onResume and onPause, refreshes the
 * adapter or shows and hides a progress dialog on scanning events.
 */
package com.zendanor.denonaudio.musicactivities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.denonaudio.AppEventListener;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ResourcesHolder;
import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.ThemedAlertDialogBuilder;
import com.zendanor.denonaudio.ads.RecurringEvent;
import com.zendanor.denonaudio.model.AudioTrack;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.tabs.TabGroupActivity;
import com.zendanor.denonaudio.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Dialogs, intents and new tabs are all built on getParent(), which is cast to TabGroupActivity,
 * so this activity must run as a child of such a group or those casts throw ClassCastException.
 */
public class ArtistList extends FragmentActivity implements AppEventListener{

	private ListView listView;
	
    /**
     * Static, so the saved position is shared by every instance in the process and outlives a
     * recreated activity; onBackPressed zeroes both values.
     */
    static int savedFirstPosition = 0;
    static int savedScrollOffset = 0;
    
    /**
     * Null until the first call to showProgressDialog, which replaces it whenever no dialog is
     * showing.
     */
    android.app.ProgressDialog progressDialog;
    boolean isLoading;
    private MediaUtils applicationHelper;
	
	boolean searchInProgress= false;
	
	/**
	 * Starts empty; onArtistsLoaded points it at the same list object as
	 * AppEventListener.artistsList, and the adapter's items refer to that object too, so a
	 * REFRESHEVENT redraw shows whatever that shared list then holds.
	 */
	private ArrayList<AudioTrack> artists = new ArrayList<AudioTrack>();

	ImageLoader imageLoader;
 
    /**
     * Stays null until loading finishes, so handleBroadcast checks it before refreshing.
     */
    public ArtistAdapter adapter = null;
	EditText searchEditText;
	InputMethodManager inputMethodManager;
	
	Button cancelButton;
	
	Nowplayingbar nowPlayingBar = new Nowplayingbar();
	ImageView nowPlayingCover;
	TextView nowPlayingArtist;
	TextView nowPlayingTrack;
	
	/**
	 * Needs the three views looked up in onCreate; onStart calls it right after attaching the bar
	 * to this activity.
	 */
	public void updateNowPlayingBar(){
		
		nowPlayingArtist.setText(Nowplayingbar.getArtist());
		nowPlayingTrack.setText(Nowplayingbar.getTrack());
		nowPlayingCover.setImageBitmap(nowPlayingBar.getCoverBitmap(ContextHolder.getAppContext()));
		AppLog.info("ArtistList", "UpdatedBar");
		
	}
	
    @Override
    public void onStart() {
      super.onStart();
      
      // The same restore runs again in onResume and after the adapter is set in onArtistsLoaded,
      // because on first start the list may have no rows yet.
      listView.setSelectionFromTop(savedFirstPosition, savedScrollOffset);

      nowPlayingBar.attach(this);
		updateNowPlayingBar();
		RelativeLayout coverBar = (RelativeLayout) findViewById(R.id.thesongscoverbar);
		coverBar.setVisibility(View.GONE);
		TextView navigationpath = (TextView) findViewById(R.id.navigation);
		navigationpath.setText(getString(R.string.artists));
    }	
	
	
    @Override
    public boolean onSearchRequested() {
    	showSearchDialog();
    	return true;
    }
	
	public void startMusicSearch(String searchText){

		String search = searchText;
		// Wraps the text in % wildcards, e.g. "abba" becomes "%abba%", a substring pattern in SQL
		// LIKE syntax, sent as the "searchtext" extra.
		search = "%"+search +"%";
		
		Intent searchIntent = new Intent(getParent(), MusicSearchActivity.class);
		TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		searchIntent.putExtra("searchtext", search);
		parentActivity.startTab("MusicSearchActivity", searchIntent); 
		
	}
	
	/**
	 * Fetches the InputMethodManager once and caches it in the field for later calls.
	 */
	private InputMethodManager getInputMethod()
	{
		if (inputMethodManager == null)
		{
			inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return inputMethodManager;
	}	

	
	
	/**
	 * Builds a fresh EditText and dialog on each call, replacing searchEditText and cancelButton,
	 * which dismissSearchInput then uses to close the dialog. The soft keyboard is requested only
	 * in portrait.
	 */
	private void showSearchDialog()  {
		
		// The subclass only logs the key before the default pre-IME handling, so behaviour is
		// unchanged.
		searchEditText = new EditText(getParent())
		{
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
					AppLog.info("ArtistList", "Returning SUPER - key--> "+keyCode+" ---  "+event);
					
					return super.onKeyPreIme(keyCode, event);
			}
		};
		searchEditText.setMaxLines(1);
		// Single-line text without suggestions, and the keyboard's action key is labelled as
		// search.
		searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		

		android.content.res.Configuration config = ResourcesHolder.getResources().getConfiguration();
		boolean isLandScape = (config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);
		if(!isLandScape){		
			logDebug("SHOW KEYBOARD!");
			// show the soft keyboard as soon as the search field gets focus
			searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// Posting defers showSoftInput to a later pass of the UI thread, after the
					// focus change has been handled.
					searchEditText.post(new Runnable()
					{
						@Override
						public void run()
						{
							getInputMethod().showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}
			});
		// Focus is requested only in portrait, so in landscape the focus listener and its keyboard
		// request are never set up.
		searchEditText.requestFocus(); }
		
		logDebug("SEARCH INPUT - 1");
		AlertDialog.Builder alert = new ThemedAlertDialogBuilder(getParent());
		alert.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
		alert.setCancelable(true);
		alert.setView(searchEditText);

		alert.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				 logDebug("SEARCH INPUT - 2");
				 Editable value = searchEditText.getText();
				 // Blank or whitespace-only input closes the dialog without searching; both
				 // branches hide the keyboard before cancelling.
				 if(value.toString().trim().length() == 0){
					 logDebug("SEARCH INPUT - 3");
					getInputMethod().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					dialog.cancel();
				 }else{
					 logDebug("SEARCH INPUT - 4");
					 startMusicSearch(value.toString());
					getInputMethod().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					dialog.cancel();
				 }

			}
		});

		alert.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  // Canceled.
				logDebug("SEARCH INPUT - 5");
			    dialog.cancel();
			}
		});

		final AlertDialog searchDialog = alert.create();
		searchDialog.show();
		
		// getButton is called after show(), when the dialog's buttons exist; the negative one is
		// kept in a field for dismissSearchInput.
		final Button confirmButton = searchDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		cancelButton = searchDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		
		// On the key-down of Enter this clicks OK, running the same path as a tap, and consumes
		// the event; key-up and every other key return false so normal typing still reaches the
		// field.
		searchEditText.setOnKeyListener(new View.OnKeyListener()
		{
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	logDebug("SEARCH INPUT - 6");
		        if (event.getAction() == KeyEvent.ACTION_DOWN)  {
		            if (keyCode == KeyEvent.KEYCODE_ENTER) {
		            	confirmButton.performClick();

		                return true;
		            }
		        }
		    	logDebug("SEARCH INPUT - 7");
		        return false;
		    }
		});
		
	}

	
	/**
	 * On any configuration change, such as rotation, an open search dialog is cancelled and the
	 * keyboard hidden, so a dialog opened under one orientation's keyboard rule does not stay open
	 * in the other.
	 */
	@Override
	public void onConfigurationChanged(Configuration theNewConfig) 
	{
	    super.onConfigurationChanged(theNewConfig);
	    dismissSearchInput();

	}
	
	/**
	 * Both null checks cover the case where no search dialog has been opened yet; with one opened,
	 * clicking its stored cancel button cancels that dialog.
	 */
	private void dismissSearchInput(){
		
		AppLog.info("ArtistList", "HIDEKEYBOARD & EDITTEXT");
		if(cancelButton!= null){
			AppLog.info("ArtistList", "NO BUTTON - click");
			cancelButton.performClick();
		}else{
			AppLog.info("ArtistList", "NO BUTTON - NULL!");
		}
		if(searchEditText!= null){
			AppLog.info("ArtistList", "KEYBOARD DISMISS");
			getInputMethod().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}else{
			AppLog.info("ArtistList", "KEYBOARD OR EDITTEXT NOT THERE!");
		}

	}
	
	//handle when the back button is pressed
		@Override
		public void onBackPressed(){

		AppLog.error("ArtistList", "** ON BACK **"); 
			dismissSearchInput();
			super.onBackPressed();
			savedFirstPosition = 0;
		    savedScrollOffset = 0;
		}
    /** 
     * When binding to a list view, we create an instance of this class.
     */
	
	
    
    public class ArtistAdapter extends ArrayAdapter {

        private ArrayList<AudioTrack> items;
        private ImageLoadingListener imageListener = new FadeInImageListener();
        
        /**
         * Indexes items directly with no header offset; the ListView wraps this adapter with the
         * header itself, so click positions are one higher than these.
         */
        public Object getItem(int position) {
            return getArtist(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Constructor for instantiating this adapter.
         * 
         * @param context The ListView's context.
         * @param textViewResourceId The resource ID for a layout file containing a TextView to use when instantiating views.
         * @param tracks The list of music tracks returned with the query.
         */
        public ArtistAdapter(Context context, int textViewResourceId, ArrayList<AudioTrack> tracks) {
            super(context, textViewResourceId, tracks);
            items = tracks;
        }
        
        /**
         * Cached in the row's tag so a recycled row reuses its child views instead of looking them
         * up again.
         */
        class ArtistViewHolder {
            TextView titleView;
            TextView subtitleView;
            ImageView iconView;
        }
        
        private LayoutInflater inflater = null;
        
        /**
         * A field, but reset at the start of every getView, so it only holds a value during one
         * bind.
         */
        int albumCount = 0;
        
        /**
         * Reuses convertView when given, otherwise inflates musiclistitem and stores a new holder
         * in its tag, then fills icon, title and album count from the track at this position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
        	albumCount = 0;
        	ArtistViewHolder holder;
        	
            // if the view isn't passed, we need to create one of our own
            if (convertView == null) {
            	
            	holder = new ArtistViewHolder();
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.musiclistitem, null);

				holder.titleView = (TextView) convertView.findViewById(R.id.firstLine);
				holder.subtitleView = (TextView) convertView.findViewById(R.id.secondLine); 
				holder.iconView = (ImageView) convertView.findViewById(R.id.musicmainicon);
				
				convertView.setTag(holder);
				
            }else{
            	holder = (ArtistViewHolder) convertView.getTag();
            }
			
			
            // The selector background is set again on every bind, for new and recycled rows alike.
            convertView.setBackgroundResource(R.drawable.list_selector);
            
            final AudioTrack track = items.get(position);
            if (track != null) {
                   
                    if (holder.iconView != null) {
                    	holder.iconView.setVisibility(View.VISIBLE);
                    	
                    	String artistArt="";
						
				    	if(track.getUri()!= null){
				        	artistArt = track.getUri().toString();
				        	
				        	logDebug("Artwork = "+artistArt);
				        	imageLoader.displayImage(artistArt, holder.iconView);
				    	}
                    }

                    if (holder.titleView != null) {
                    	holder.titleView.setVisibility(View.VISIBLE);
                        holder.titleView.setText(track.getTitle());
                    }
                    
                 // subtitle = album count
                    
					if (holder.subtitleView != null) {
						holder.subtitleView.setVisibility(View.VISIBLE);
						
						// The album count comes from the track's count field. A count of 1 gives
						// the singular label, 2 or more the plural, and 0 clears the subtitle.
						albumCount = track.getCount();
						
						if (albumCount == 1){
							holder.subtitleView.setText(albumCount+" "+ArtistList.this.getString(R.string.album));
						}else if (albumCount > 1) {
							holder.subtitleView.setText(albumCount+" "+ArtistList.this.getString(R.string.albums));
						}
					}
					
					if (holder.subtitleView != null &&  albumCount == 0){
						holder.subtitleView.setText("");
					}
                
                    
            }
            return convertView;
        }
        
        

        /**
         * Gets the music track for the given position
         * 
         * @param position The position of the adapter item to be returned.
         */
        public AudioTrack getArtist(int position) {
            return items.get(position);
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Order matters: views are looked up after setContentView, and the header is added before
		// onArtistsLoaded sets the adapter, since older Android versions reject addHeaderView
		// after setAdapter.
		this.setContentView(R.layout.listplaceholder);
		
		applicationHelper= DENONApplication.getMediaUtils();
		imageLoader= DENONApplication.getImageLoader();
		
		ImageView backgroundimage = (ImageView) this.findViewById(R.id.image);
		// Picks the header background by comparing the app name to three variant names; if none
		// match, the layout's own background stays.
		if (getString(R.string.app_name).equals(getString(R.string.audio))){
			backgroundimage.setBackgroundResource(R.drawable.actionbar_background_mm); }
			else if (getString(R.string.app_name).equals(getString(R.string.travel))){
				backgroundimage.setBackgroundResource(R.drawable.actionbar_background_mm_blue); }
		else if (getString(R.string.app_name).equals(getString(R.string.club))){
					backgroundimage.setBackgroundResource(R.drawable.actionbar_background_mm_orange); }
				
		//handle bottom bar
		nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
		nowPlayingArtist =(TextView)findViewById(R.id.nowplaying_artist);
		nowPlayingTrack =(TextView)findViewById(R.id.nowplaying_track);
		
		Button btnGoToPlayer = (Button) this.findViewById(R.id.gotoplayer_button);
        btnGoToPlayer.setOnClickListener(new PlayerClickListener());
        
        ImageButton btnGoToSearch = (ImageButton) this.findViewById(R.id.search_button);
        btnGoToSearch.setOnClickListener(new SearchClickListener());
        
		listView = (ListView) this.findViewById(android.R.id.list); 

        LayoutInflater inflater = getLayoutInflater();

		View header = inflater.inflate(R.layout.music_all_albums_header, null);

		listView.addHeaderView(header, null, true);
		
		// The application context passed here is later used to build the adapter; execute is given
		// a single null argument.
		new LoadArtistsTask(ContextHolder.getAppContext()).execute((Void) null);
		
		
	}

	class PlayerClickListener implements View.OnClickListener {

		public void onClick(View v) {
			
			Intent intent = new Intent(v.getContext(), MusicPlayScreen.class);
			// Request code 0 opens the player screen from the now-playing bar.
			ArtistList.this.startActivityForResult(intent, 0);
				
		}
	}
	
	class SearchClickListener implements View.OnClickListener {

		public void onClick(View v) {
			
			onSearchRequested();
				
		}
	}
	
	
	/**
	 * Dismisses only a dialog that exists and is showing; a NullPointerException from dismiss is
	 * caught and logged instead of propagating.
	 */
	public void hideProgressDialog(){
		
		if(progressDialog!= null){
			if(progressDialog.isShowing()){
				//hide Dialog
				try{
				progressDialog.dismiss();
				}catch(NullPointerException e){
					AppLog.error("ArtistList", "Caught the null pointer!");
				}
			}
		}
		
		
		
	}
	
	
	/**
	 * Creates a new indeterminate, cancellable dialog only when none is showing; cancelling it
	 * hides the dialog and runs onBackPressed, which leaves this screen and zeroes the saved
	 * scroll position.
	 */
	public void showProgressDialog(){
		
		if(progressDialog == null || !progressDialog.isShowing()){
			try{
				AppLog.info("ArtistList", "we are scanning, putting up a dialog!");
			progressDialog = android.app.ProgressDialog.show(getParent(), null, ContextHolder.getAppContext().getString(R.string.loading), true, true, new android.content.DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog)
				{
					hideProgressDialog();
					ArtistList.this.onBackPressed();
				}
			});
			}catch(Exception e){
				AppLog.error("ArtistList", "Error trying to put up dialog. "+e);
				//don't care, don't have an active window
				//letting this go
			}
		}else{
			logDebug("Dialog must already be showing??? ");
		}
	}
	
	
	
	
	/**
	 * AsyncTask that waits on a background thread until scanning has finished, then shows the artists.
	 * 
	 */
	private class LoadArtistsTask extends AsyncTask<Void, Void, Boolean> {

		private Context context;
		
		public LoadArtistsTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return loadArtists(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onArtistsLoaded(result);
		}

		/**
		 * Sleeps in 250 ms steps until RecurringEvent.isScanning() is false, and returns false if
		 * anything throws, such as an interrupted sleep.
		 */
		protected Boolean loadArtists(Void... params) {
			boolean result = true;
			
			try {
				
				logDebug("artistsArrayList = NULL"+(AppEventListener.artistsList==null));
				// The log arguments are evaluated even though logDebug does nothing, so a null
				// artistsList throws here, the scan wait is skipped, and the result is false.
				logDebug("artistsArrayList = "+AppEventListener.artistsList.toString());
				logDebug("artistsArrayList.size = "+AppEventListener.artistsList.size());
				
				while(RecurringEvent.isScanning()){
					Thread.sleep(250);
				}
				
			} catch (Exception e) {
				result = false;
			}

			return result;
		}
		
		/**
		 * The adapter is built and bound whatever the result is; the Boolean is not read here.
		 */
		protected void onArtistsLoaded(Boolean result) {
			hideProgressDialog();
			isLoading = false;
			
			artists  = AppEventListener.artistsList; 
			

            adapter = new ArtistAdapter(this.context, R.layout.musiclistitem, artists);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					int artistid=0;
					String artistname="";
					
					// position 0 is the "all albums" header
			    	if((position-1)>-1){
					artistname = artists.get(position-1).getTitle();
					// The artist id travels in the track's id field and is narrowed to int
					// before being sent as "artistid".
					artistid = (int) artists.get(position-1).getId();
			    	Intent artistsIntent = new Intent(ArtistList.this.getParent(), AlbumsForArtistListActivity.class);
					artistsIntent.putExtra("artistid", artistid);
				    artistsIntent.putExtra("artistname", artistname);
					TabGroupActivity parentActivity = (TabGroupActivity)getParent();
					parentActivity.startTab("AlbumsForArtistListActivity", artistsIntent); }
					else {
						
						   Intent artistsIntent = new Intent(getParent(), AlbumList.class);
							TabGroupActivity parentActivity = (TabGroupActivity)getParent();
							parentActivity.startTab("AlbumsList", artistsIntent);   
					}
				}
            });
            
            // Restores at once, then again 100 ms later on the UI thread after the list has had a
            // chance to lay out the new rows; only savedFirstPosition is then zeroed, while the
            // offset is kept.
            listView.setSelectionFromTop(savedFirstPosition, savedScrollOffset);
            if (savedFirstPosition != 0)
            {
                AppLog.debug("ArtistList", "loaded and scrolling to "+ savedFirstPosition);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listView.setSelectionFromTop(savedFirstPosition, savedScrollOffset);
                        savedFirstPosition = 0;
                    }

                }, 100);
            }
		}
	}

	
	
		@Override
		protected void onStop(){
         super.onStop();
        	
		}
        
    
    
	/**
	 * Saves the first visible position, counting the header as 0, and the first child's top edge.
	 * For example, row 5 scrolled up by 30 px saves 5 and -30, which setSelectionFromTop(5, -30)
	 * restores.
	 */
	@Override
    protected void onPause() {
		 super.onPause();
        // Save scroll position for when the list is shown again
		 savedFirstPosition = listView.getFirstVisiblePosition();
         View v = listView.getChildAt(0);
         savedScrollOffset = (v == null) ? 0 : v.getTop();
         unregisterReceiver(receiver);
     }    
    
    @Override
    protected void onResume() {

    	super.onResume();
    	AppLog.info("ArtistList", "**** ONRESUME ****");
    	
    	listView.setSelectionFromTop(savedFirstPosition, savedScrollOffset);
    	// Each call adds one action filter for the same receiver; the single unregisterReceiver in
    	// onPause removes both.
    	registerReceiver(receiver, new IntentFilter("com.zendanor.denonaudio.REFRESHEVENT"));
		registerReceiver(receiver, new IntentFilter("com.zendanor.denonaudio.SCANNINGEVENT"));

    }
    
    
    /**
     * Runs on the main thread and hands every intent to handleBroadcast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		logDebug("Got something! "+intent); 
    		handleBroadcast(intent);
    	}
    };
    
    /**
     * REFRESHEVENT makes the list re-read the shared artist list; SCANNINGEVENT shows or hides the
     * progress dialog by its SCANNING extra, which counts as false when absent.
     */
    private void handleBroadcast(Intent intent){
    	
    	if(intent.getAction().equals("com.zendanor.denonaudio.REFRESHEVENT")){
    		AppLog.info("ArtistList", "Refreshing Adapter!");
    		if(adapter!= null){
    		adapter.notifyDataSetChanged();
    		}else{
    			AppLog.error("ArtistList", "mAdapter is NULL!"); 
    		}
    	}
    	
    	if(intent.getAction().equals("com.zendanor.denonaudio.SCANNINGEVENT")){
    		if(intent.getBooleanExtra("SCANNING", false)){
    			AppLog.info("ArtistList", "Scanning True!");
    			showProgressDialog();
			}else{
				AppLog.info("ArtistList", "Scanning False!");
				hideProgressDialog();
			}
		}
    	
    	if(intent.getAction().equals("SCANNING_FALSE")){
    	}
    	
    }
    
    
    //Animation - Bitmap Loader
    
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        /**
         * Shared by all instances, wrapped in a synchronized list, and grows by one entry per
         * distinct URI, with nothing in the shown code clearing it.
         */
        static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUris.contains(imageUri);
                if (firstDisplay) {
                    // A 200 ms fade on the image view that has just received the bitmap.
                    FadeInBitmapDisplayer.animate(imageView, 200);
                    loadedUris.add(imageUri);
                }
            }
        }
    }

    
    // debug logging is disabled
    private void logDebug(String message) {
	}
 
}
