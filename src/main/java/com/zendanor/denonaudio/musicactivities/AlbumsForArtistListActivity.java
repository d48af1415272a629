/*
 * Shows the albums of one artist, read from the device media store, in a list with an extra first
 * row for all of the artist's songs and an extra last row that searches internet radio for the
 * artist. onCreate loads the album cursor and column indexes that AlbumsAdapter and
 * onListItemClick then use, with list rows offset by one from cursor rows. Row clicks and the
 * search dialog open further screens through the parent TabGroupActivity. The scroll position is
 * kept in static fields shared by all instances, and a background task refreshes the now playing
 * bar each time the screen starts.
 */
package com.zendanor.denonaudio.musicactivities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.ThemedAlertDialogBuilder;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ResourcesHolder;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.music.SearchRadioForMusicArtist;
import com.zendanor.denonaudio.radio.IP_Builder;
import com.zendanor.denonaudio.tabs.TabGroupActivity;
import com.zendanor.denonaudio.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumsForArtistListActivity extends ListActivity {
	
	/**
	 * Owned by this activity from onCreate until onDestroy closes it; getItem and getView move its
	 * position, so its position is not stable between calls.
	 */
	Cursor albumCursor;
	/**
	 * Number of album rows in the cursor; the list shows two more rows than this.
	 */
	int albumCount ;
	int artistId;
	int albumTitleColumn;
	int albumIdColumn;
	int songCountColumn;
	
	/**
	 * Static, so the scroll position survives this activity being recreated and is shared by every
	 * instance; written in onPause, applied in onResume, reset to the top in onBackPressed.
	 */
	static int savedFirstPosition = 0;
	/**
	 * Pixel offset of the first visible row's top edge, so the restore returns to the exact scroll
	 * point and not only to the row.
	 */
	static int savedTopOffset = 0;

	String artistName;
	
	// for now playing bar
	ImageView nowPlayingCover;
	TextView nowPlayingArtist;
	TextView nowPlayingTrack;
	Button gotoPlayerButton;
	
	ImageLoader imageLoader;
	
	IP_Builder ipBuilder;

	Nowplayingbar nowPlayingBar = new Nowplayingbar();
	
	@Override
	public void onStart(){
		super.onStart();
		
		// The bar is attached before the refresh so the task has a bar to read the cover bitmap
		// from.
		nowPlayingBar.attach(this);
		this.refreshNowPlayingBar();
		
		// the cover bar is not shown on this screen
		RelativeLayout coverBar = (RelativeLayout) findViewById(R.id.thesongscoverbar);
		coverBar.setVisibility(View.GONE);
		
		// title
		TextView navigationBar = (TextView) findViewById(R.id.navigation);
		// artistName is set from the intent in onCreate, which always runs before onStart.
		navigationBar.setText( ((artistName)) );		

	}
		
	@Override
	protected void onPause(){
		super.onPause();
		// save scroll position for later
		savedFirstPosition = getListView().getFirstVisiblePosition();  // save this for when we return
		View v = getListView().getChildAt(0);
		// With an empty list there is no child view, so the offset falls back to 0.
		savedTopOffset = (v == null) ? 0 : v.getTop();	
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (albumCursor != null) {
			albumCursor.close();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();

		AppLog.info("AlbumsForArtistList", "**** ONRESUME ****");
		// Restores the position saved by the last onPause, or the top after a back press reset it
		// to 0.
		getListView().setSelectionFromTop(savedFirstPosition, savedTopOffset);
		
		
	}	

	public void refreshNowPlayingBar(){		
		startNowPlayingUpdate();		
	}
	
	private void startNowPlayingUpdate() {
		// A new task is created per refresh because an AsyncTask instance can only be executed
		// once.
		new NowPlayingLoader().execute();

	}	

	/**
	 * Reads the now playing artist, track and cover off the UI thread and writes them to the views
	 * on the UI thread; the three fields carry the values from the background step to
	 * onPostExecute.
	 */
	private class NowPlayingLoader extends AsyncTask<Void, Void, Bitmap> {
		private String artistText = null;
		private String trackText = null;
		private Bitmap coverBitmap = null;

		@Override
		protected Bitmap doInBackground(Void... params) {

			return loadNowPlayingInfo(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			applyNowPlayingInfo(result);
		}

		@Override
		protected void onPreExecute() {
			AppLog.info( "AlbumsForArtistList", "Updating Now Playing Bar..." );
			// Views are looked up again on the UI thread before the background work starts, so
			// applyNowPlayingInfo has current references.
			nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
			nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
			nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			reportProgress(values);
		}

		protected Bitmap loadNowPlayingInfo(Void... params) {
			// do all access in background

			artistText = Nowplayingbar.getArtist();
			trackText = Nowplayingbar.getTrack();

			// Recreates the bar if the field was cleared, so getCoverBitmap always has an object
			// to call.
			if (nowPlayingBar == null) {
				nowPlayingBar = new Nowplayingbar();
			}
			if (nowPlayingBar != null) {
				coverBitmap = nowPlayingBar
						.getCoverBitmap(ContextHolder.getAppContext());
			}

			return coverBitmap;
		}

		protected void reportProgress(Void... values) {

		}

		/**
		 * Each value is set only when both the value and its view exist, so a missing view or a
		 * null cover leaves the old content in place.
		 */
		protected void applyNowPlayingInfo(Bitmap coverBitmap) {

			// all UI access done here in UI Thread
			// fill artist/track fields
			if (artistText != null && nowPlayingArtist != null) {
				nowPlayingArtist.setText(artistText);
			}
			if (trackText != null && nowPlayingTrack != null) {
				nowPlayingTrack.setText(trackText);
			}
		    if (coverBitmap != null && nowPlayingCover != null) {
		            nowPlayingCover.setImageBitmap(coverBitmap);
		    }  
			AppLog.info( "AlbumsForArtistList", "DONE ***** Updating Now Playing Bar.");
		}
	}
	
	class GotoPlayerListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), MusicPlayScreen.class);
			startActivityForResult(i, 0);
		}
	}		

	// **********************************************************************************
	// *** SEARCH
	// **********************************************************************************
	
    public boolean onSearchRequested() {
    	this.showSearchDialog();
        return true;      
    }       
    
    EditText searchEditText;
    InputMethodManager inputMethodManager;
    Button negativeButton;
    
    
    /**
     * Wraps the text in percent signs, e.g. "abba" becomes "%abba%", the form an SQL LIKE pattern
     * uses to match anywhere in a value; the result is passed as the "searchtext" extra.
     */
    public void openSearchResults(String searchText) {
    	
    	searchText = "%"+searchText+"%";
    	Intent intent = new Intent(this.getParent(), MusicSearchActivity.class);
    	TabGroupActivity parentActivity = (TabGroupActivity) getParent();
    	
    	intent.putExtra("searchtext", searchText);
    	
    	parentActivity.startTab("MusicSearchActivity", intent );
 }    
    
    /**
     * Fetched lazily and cached for every later show or hide of the soft keyboard.
     */
    private InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }    
    
    
		/**
		 * Builds a new text field and dialog on each call; the field and the cancel button are
		 * kept in fields so dismissSearchInput can close this dialog later.
		 */
		private void showSearchDialog() {
			// custom view
			
			searchEditText = new EditText(this.getParent()) {
				@Override
			    public boolean onKeyPreIme(int keyCode, android.view.KeyEvent event) {
					
					AppLog.info("AlbumsForArtistList", "Returning SUPER - key--> " + keyCode + " ---  " + event);
					return super.onKeyPreIme(keyCode, event);
				};
			};
			
			searchEditText.setMaxLines(1);
			// Single line, plain text, no suggestions; IME_ACTION_SEARCH sets the keyboard's
			// action key to a search action.
			searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			
			 // KEYBOARD HACK			
			searchEditText.setImeOptions( EditorInfo.IME_ACTION_SEARCH );   	
			
			// show keyboard by default when not in landscape
		    final Configuration configuration =
		            ResourcesHolder.getResources().getConfiguration();
		    // The soft keyboard is only pushed up in portrait.
		    final boolean isLandscape = configuration.orientation ==
		            Configuration.ORIENTATION_LANDSCAPE;
		    // The keyboard is shown automatically only in portrait; in landscape the user must tap
		    // the field first.
		    if (!isLandscape) {
		    	logStep( "SHOW KEYBOARD!" );
		        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		                public void onFocusChange(View view, boolean hasFocus) {
		                	// Posted to the field's queue so the keyboard request runs after the
		                	// focus change has finished.
		                	searchEditText.post(new Runnable() {
		                        @Override 
		                        public void run() {
		                        	getInputMethodManager().showSoftInput(
		                                    searchEditText, InputMethodManager.SHOW_IMPLICIT);
		                        }
		                    });
		                }
		        });
		        searchEditText.requestFocus();
		    }
		    
		    
			logStep( "SEARCH INPUT - 1" );
			AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this.getParent());
	
			builder.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
			builder.setCancelable( true );
			// Set an EditText view to get user input 
			builder.setView(searchEditText);
			builder
					.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									logStep( "SEARCH INPUT - 2" );
									
									// Blank or whitespace-only input just hides the keyboard and
									// closes the dialog without searching.
									Editable value = searchEditText.getText();
									
									// ignore spaces
									if(value.toString().trim().length() == 0){
										logStep( "SEARCH INPUT - 3" );	
									
										getInputMethodManager().hideSoftInputFromWindow(
												searchEditText.getWindowToken(), 0);
										
										dialog.cancel();											
										
									}else{
									
										logStep( "SEARCH INPUT - 4" );	
										// Search text is passed untrimmed; only the empty check
										// trims it.
										openSearchResults(value.toString());
	
										getInputMethodManager().hideSoftInputFromWindow(
												searchEditText.getWindowToken(), 0);
										
										dialog.cancel();								
									}
								}
							});
	
			builder.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int whichButton) {
					logStep( "SEARCH INPUT - 5" );								
					dialog.cancel();
				}				
			});
			
			final AlertDialog dialog = builder.create();
			dialog.show();
			final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE); 
			// Buttons exist only after show(), which is why they are fetched here and not from the
			// builder.
			negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE); 
			 
			searchEditText.setOnKeyListener( new View.OnKeyListener()			
			{		
				public boolean onKey(View v, int keyCode, android.view.KeyEvent event) 
				{
					logStep( "SEARCH INPUT - 6" );								
					// Enter on the hardware or soft keyboard acts as a click on OK, so it follows
					// the same blank-input rule; returning true consumes the key.
					if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
							(keyCode == KeyEvent.KEYCODE_ENTER)) {					
				
						positiveButton.performClick(); 
						return true;
					}
					
					logStep( "SEARCH INPUT - 7" );							
					return false;
				}
			});			     	
		}
    	 
		/**
		 * Closes an open search dialog by clicking its cancel button and hides the keyboard; both
		 * steps are skipped when no dialog has been shown yet.
		 */
		private void dismissSearchInput() {
			AppLog.info("AlbumsForArtistList", "HIDEKEYBOARD & EDITTEXT");
			
			if(negativeButton != null){
				AppLog.info("AlbumsForArtistList", "NO BUTTON - click");
				negativeButton.performClick();
			}else{
				AppLog.info("AlbumsForArtistList", "NO BUTTON - NULL!");
			}
			
			if(searchEditText != null){
				AppLog.info("AlbumsForArtistList", "KEYBOARD DISMISS");			
				getInputMethodManager().hideSoftInputFromWindow( searchEditText.getWindowToken(), 0 );
			}else{
				AppLog.info("AlbumsForArtistList", "KEYBOARD OR EDITTEXT NOT THERE!");			
			}
		}
    	

		@Override 
		public void onConfigurationChanged(Configuration newConfig) { 
			super.onConfigurationChanged(newConfig); 
			// The search dialog is closed on rotation, so it is never left open across an
			// orientation change.
			dismissSearchInput();
		} 		

		   @Override
		   public void onBackPressed(){
			AppLog.error("AlbumsForArtistList", "** ON BACK **");
			dismissSearchInput();
			// The search input is closed before the back press is handled, so the dialog and
			// keyboard are cleared before the screen goes back.
			super.onBackPressed();
			   
			// restart position
			savedFirstPosition = 0;
			savedTopOffset = 0;		
		   }    	
    	   
		/** Called when the activity is first created. */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.listplaceholder);
			
			AppLog.debug( "AlbumsForArtistList", "ON CREATE" );
			
			ipBuilder = new IP_Builder();
			
			ImageView headerImage = (ImageView)findViewById(R.id.image);
			// Picks the header background by comparing the app name with three known names; if
			// none match, the layout's own background stays.
			if(ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.audio))){
				headerImage.setBackgroundResource(R.drawable.actionbar_background_mm);
			}else if(ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.travel))){
				headerImage.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
			}else if(ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.club))){
				headerImage.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
			}
			
			
			// get for now playing bar
			nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
			nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
			nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
			gotoPlayerButton = (Button) findViewById(R.id.gotoplayer_button);
			gotoPlayerButton.setOnClickListener(new GotoPlayerListener());
			
			// search button
			ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
			
			searchButton.setOnClickListener(new SearchButtonListener());
			
			// Requires the "artistid" and "artistname" extras; without extras getExtras() returns
			// null and this line throws.
			int id = getIntent().getExtras().getInt("artistid");
			artistName = getIntent().getExtras().getString("artistname");

		    //get the Cursor
			artistId = id;
			
		   //  _ID will be the column with the id#
			String[] cols = new String[] { MediaStore.Audio.Albums._ID,
										   MediaStore.Audio.Albums.ALBUM, 
										   MediaStore.Audio.Albums.NUMBER_OF_SONGS
										   
					 };
			
			
			// Content URI for the albums of one artist on external storage, queried with album id,
			// title and song count columns.
			Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", id);
			
			CursorLoader cursorLoader = new CursorLoader( ContextHolder.getAppContext(), uri, cols, null, null, null);
		    
			// loadInBackground is called directly, so the query runs synchronously on the UI
			// thread before the adapter is set.
			albumCursor  = cursorLoader.loadInBackground();
			albumCount = albumCursor.getCount();

		    //Set up our adapter
		    setListAdapter(new AlbumsAdapter(getApplicationContext()));
		    getListView().setCacheColorHint(Color.TRANSPARENT);		  


		    //get the index of the columns you want
		    albumTitleColumn = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.Albums.ALBUM);
		    albumIdColumn = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
		    songCountColumn = albumCursor.getColumnIndexOrThrow( MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS);
			
			AppLog.debug( "AlbumsForArtistList", "here is some info" );

			AppLog.debug( "AlbumsForArtistList", Integer.toString(albumCount) );
			
		    
		}

		class SearchButtonListener implements View.OnClickListener {
			public void onClick(View v) {
				onSearchRequested();
			
			}
		}

   
			    
	    public class AlbumsAdapter extends BaseAdapter {       
		   public AlbumsAdapter(Context context) {
		    
				if(imageLoader == null){
					imageLoader  = DENONApplication.getImageLoader();	
				}
			}

		   public int getCount() {
			   // One row for all songs at position 0 and one for the radio search at albumCount +
			   // 1; with 3 albums the list has 5 rows: 0 all songs, 1 to 3 albums, 4 radio search.
			   return albumCount + 2;	
			   	// +2 becuz we have two extra rows...
		   }

		   class RowViewHolder {
				TextView titleView;
				TextView subtitleView;
				ImageView iconView;
				
				ImageView tuneInIcon; // icon for the internet radio search row
		   }
		   
		   /**
		    * Takes a cursor index, not a list position, and returns the album id as a string;
		    * onListItemClick subtracts one before calling it.
		    */
		   public Object getItem(int position ) {
		       
		       
		       albumCursor.moveToPosition(position);
		       return albumCursor.getString(albumIdColumn);
		   }

		   
		   
		   public long getItemId(int position) {
			       return position;
		   }
			   
		   public View getView(int position, View convertView, ViewGroup parent) {
			    RowViewHolder holder;
			   
			    int albumId = -1;
			    String title = "";
			    // Only album rows keep this true; the two extra rows set it false, which also
			    // skips the cover art step below.
			    boolean readDetails = true;
			    int songCount = 0;
		    
			// Recycle ViewHolder's items
				if (convertView == null) {
					
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.musiclistitem, null);
					holder = new RowViewHolder();
					holder.titleView = (TextView) convertView.findViewById(R.id.firstLine);				
					holder.subtitleView = (TextView) convertView.findViewById(R.id.secondLine);
					holder.iconView = (ImageView) convertView.findViewById(R.id.musicmainicon);
					holder.tuneInIcon  = (ImageView) convertView.findViewById(R.id.tuneinicon);
					convertView.setTag(holder); 
				} else {
					holder = (RowViewHolder) convertView.getTag();
				} 
				

				// Recycled rows may carry the radio icon from another row, so it is hidden first
				// and each branch then sets its own visibility.
				convertView.setBackgroundResource(R.drawable.list_selector);
				holder.tuneInIcon.setVisibility(View.GONE);
				
				if(position == 0){
							  
					title = getString(R.string.all_songs);
					readDetails = false;
					holder.iconView.setVisibility( View.GONE );
					if(holder.subtitleView != null){
						holder.subtitleView.setVisibility( View.GONE );
					}
				}else if(position == albumCount + 1 ){
							  
					title = getString(R.string.search_internet_radio);
					readDetails = false;	
					
					holder.iconView.setVisibility( View.GONE );
					holder.tuneInIcon.setVisibility(View.VISIBLE);
					
					holder.tuneInIcon.setImageResource(R.drawable.tunein_icon_white40x43);
					holder.subtitleView.setVisibility( View.GONE );
				}else{
					holder.iconView.setVisibility( View.VISIBLE );
					holder.tuneInIcon.setVisibility(View.GONE);
					holder.titleView.setVisibility( View.VISIBLE );
					holder.subtitleView.setVisibility( View.VISIBLE );
					

					try{
						// Converts the list position to a cursor index, e.g. row 2 reads cursor
						// row 1.
						position--;
						albumCursor.moveToPosition(position);
						if (readDetails){ 
							title = albumCursor.getString(albumTitleColumn);
							albumId = albumCursor.getInt(albumIdColumn);
							songCount = albumCursor.getInt(songCountColumn);

						}
					}catch(Exception ex){
						AppLog.debug( "AlbumsForArtistList", "No artist" );
						title = "";
					}
				}
			
			
				if(holder.titleView != null){				
					holder.titleView.setText(title);
				}
				
				if(holder.subtitleView != null ){
					// Chooses the singular or plural word, e.g. 1 gives "1 song" and 12 gives "12
					// songs"; 0, including both extra rows, shows nothing.
					if (songCount == 0){
						holder.subtitleView.setText("");
					} else if (songCount == 1){
						holder.subtitleView.setText( Integer.toString(songCount) + " " + getString(R.string.song) );
					} else if (songCount > 1){
						holder.subtitleView.setText( Integer.toString(songCount) + " " + getString(R.string.songs) );
					}
				}
				
				
				if (readDetails && albumId != -1) {
					
					try{
						{
							// make sure album art is visible again after Search
							holder.iconView.setVisibility( View.VISIBLE );
							
							// Album art URI built from the album id; the image loader fills the
							// icon view from it.
							String strUri = "content://media/external/audio/albumart/" + albumId;
							imageLoader.displayImage( strUri, holder.iconView);
						}

					}catch(Exception ex){
						AppLog.error("AlbumsForArtistList", "Problem getting music coverart.");
						holder.iconView.setImageResource(R.drawable.nowplaying_album_missing_cover);						
					}

				}
				
				return convertView;
			    
			    
		   }
	    }

		@Override
	    public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			
			int albumId = -1;
			String albumName;
			
			
		    // With 3 albums, positions 1 to 3 are albums and map to cursor rows 0 to 2, position 4
		    // is the radio search, and position 0 falls to the all songs branch.
		    if (position > 0 && position < (albumCount +1)) {
		    	
		    	String albumIdString = (String) getListAdapter().getItem(position-1);
		   	    // The id comes back from getItem as a string and is parsed back to an int for the
		   	    // next screen's extra.
		   	    albumId = Integer.parseInt(albumIdString);
		   	    
		   	    albumCursor.moveToPosition(position-1);
		   	    albumName  = albumCursor.getString(albumTitleColumn);
		   	   
		   	     //Move to the next screen
		   	    
		   		Intent intent = new Intent(this.getParent(), SongsForAlbumListActivity.class);
		   		
		   		intent.putExtra("albumid", albumId);
		   		intent.putExtra("selectedartist", artistName);
		   		intent.putExtra("selectedalbum", albumName);
		   		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		   		
		   		parentActivity.startTab("SongsForAlbumListActivity", intent );
		   		
		   		// we want to go to another screen, with the songs for this person
		   	    
		   	    
		    } else if ( position == (albumCount + 1) ){
		    	
		    	// Without a network the radio search is not opened and a custom toast reports the
		    	// error.
		    	if (MediaUtils.isNetworkConnected() ) {
			    	String searchArtist = artistName;
					searchArtist = searchArtist.toString();
	
					// The target screen is configured through static setters before it is started,
					// so the URL and title must be set before startTab.
					SearchRadioForMusicArtist.setPageUrl( ipBuilder.getSearchUrl(searchArtist) );					
				    
				    String searchTitle = getString(R.string.radio_search);				   
				    SearchRadioForMusicArtist.setNavBarText(searchTitle);
				    
				    
				    TabGroupActivity parentActivity = (TabGroupActivity) getParent();
				    // open new search radio activity			
					parentActivity.startTab( "SearchRadioForMusicArtist", new Intent(parentActivity, SearchRadioForMusicArtist.class) );  
		    	} else {
		    		showToast(ContextHolder.getAppContext().getString(R.string.no_internet_error));
		    	}
		    	
		    }else{
		    	
		   		// Reached for row 0: shows every song of the artist, passing both name and id.
		   		Intent intent = new Intent(this.getParent(), SongsForArtistListActivity.class);
		   		intent.putExtra("selectedartist", artistName);
		   		intent.putExtra("selectedartistid", artistId);
		   		
		   		
		   		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		   		
		   		parentActivity.startTab("SongsForArtistListActivity", intent );

		    }

		}
	    

		/**
		 * Inflates a custom toast layout with an image and the given text, centred vertically and
		 * shown for the long duration.
		 */
		public void showToast(final String toast)
		{
			AppLog.info("AlbumsForArtistList", "custom toast dismisses dialog");
			
		    LayoutInflater inflater = getLayoutInflater();
		    View layout = inflater.inflate(R.layout.bad_station, (ViewGroup) findViewById(R.id.toast_layout_root));

		    ImageView image = (ImageView) layout.findViewById(R.id.image);
		    image.setImageResource(R.drawable.denon_launch);
		    TextView text = (TextView) layout.findViewById(R.id.text);
		    text.setText( toast );

		    Toast tToast = new Toast(getApplicationContext());
		    tToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		    tToast.setDuration(Toast.LENGTH_LONG);
		    tToast.setView(layout);
		    tToast.show();
		}
		
	
		private void logStep( final String step ){
		}

}
