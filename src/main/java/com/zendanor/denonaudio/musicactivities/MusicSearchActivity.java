/*
 * Runs a text search over the device's media store and shows the matching artists, albums and song
 * titles in one sectioned list, inside a tab group. A query typed in the search dialog is wrapped
 * in % wildcards and handed to the parent tab group, which starts a new instance of this activity
 * carrying it as the "searchtext" extra. onCreate then runs three LIKE queries, and the adapter
 * lays out the results as header, artists, header, albums, header, songs. Clicking an artist or
 * album opens its drill-down screen through the same tab group, while clicking a song offers play
 * and queue options. The adapter and the click handler share the cursors, the three counts, some
 * cached column indexes and the selected-song fields, and a background task fills the now-playing
 * bar each time the activity starts.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ResourcesHolder;
import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.ThemedAlertDialogBuilder;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.tabs.TabGroupActivity;
import com.zendanor.denonaudio.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Hosted by a tab group activity: getParent is cast to it for navigation and is used as the
 * context for the dialogs.
 */
public class MusicSearchActivity extends ListActivity {
  
  /**
   * Columns read from each artist's album list; only the album _ID is used, to look for cover art.
   */
  String[] artistAlbumsProjection = {
      MediaStore.Audio.Albums._ID,
      MediaStore.Audio.Artists.Albums.ALBUM };
  
  /**
   * Artist query columns; getItem and getView look up the artist id by the "_ID" literal.
   */
  String[] artistProjection = {
      MediaStore.Audio.Artists.ARTIST,
      MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
      MediaStore.Audio.Artists.ARTIST_KEY,
      "_ID" };
  
  String[] albumProjection = {
      MediaStore.Audio.Albums.ALBUM,
      MediaStore.Audio.Albums.ARTIST,
      MediaStore.Audio.Albums._ID
      };
  
  /**
   * Song query columns: DATA, _ID and TITLE feed getItem, and ARTIST, TITLE and ALBUM_ID feed
   * getView.
   */
  String[] songProjection = {
      MediaStore.Audio.Media._ID,
      MediaStore.Audio.Media.DATA,
      MediaStore.Audio.Media.DISPLAY_NAME,
      MediaStore.Audio.Media.ARTIST,
      MediaStore.Audio.Media.TITLE,
      MediaStore.Audio.Media.ALBUM_ID
      };
  
  Nowplayingbar nowPlayingBar = new Nowplayingbar();
  
  Uri artistsUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
  Uri albumsUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
  Uri songsUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
 
	Button cancelButton;
  /**
   * Labels for the song action dialog, filled in onCreate; the chosen index, 0 to 4, is passed
   * unchanged to queueTracks.
   */
  final CharSequence [] playOptions = new CharSequence[5];
  /**
   * Static, so the scroll position is shared across instances of this activity: onPause writes it,
   * onResume restores it and onBackPressed resets it to the top.
   */
  static int savedFirstVisible = 0;
  static int savedTopOffset = 0;
  
  Intent playIntent;
  MediaUtils mediaUtils; 
  /**
   * Result counts set by loadCursors; they define every section boundary used by getCount,
   * getItem, getView and onListItemClick.
   */
  int artistCount;
  int albumCount;
  int songCount;
  int totalCount;
  /**
   * Written as a side effect of getItem for a song row, and read by the song dialog in
   * onListItemClick.
   */
  String selectedSongId;
  String selectedSongTitle;
  Cursor songCursor;
  Cursor artistCursor;
  Cursor albumCursor;
  Cursor artistAlbumsCursor;
  Cursor selectedCursor;
  /**
   * Cached by getView's album branch and reused by onListItemClick, so they hold album column
   * indexes only after an album row has been bound.
   */
  int albumTitleColumn;
  int albumArtistColumn;
  int albumIdColumn;  
  TextView nowPlayingTrack;
  TextView nowPlayingArtist;
  ImageView nowPlayingCover;
  ImageLoader imageLoader; // Universal Image Loader
  
  InputMethodManager imm;
  EditText searchEditText;
 
  public void refreshNowPlayingBar() {
       startNowPlayingTask();
  }
  
  /**
   * Each refresh creates a new task instance, because an AsyncTask can be executed only once.
   */
  private void startNowPlayingTask() {
      new NowPlayingTask().execute();
  }
 
@Override public void onStart() {
	super.onStart();
	 AppLog.error("MusicSearch","** ON START **");
	 nowPlayingBar.attach(MusicSearchActivity.this);
	  refreshNowPlayingBar();
		// Hides the cover bar of the shared placeholder layout and sets the header label each time
		// the activity becomes visible.
		RelativeLayout coverBar = (RelativeLayout)  findViewById(R.id.thesongscoverbar);
		coverBar.setVisibility(View.GONE);
		TextView navigationText = (TextView) findViewById(R.id.navigation);
	     navigationText.setText(" Music Search");
}
	  
@Override public void onRestart()  {
	 super.onRestart();
	 AppLog.error("MusicSearch","** ON RESTART **"); 
	 if(imageLoader==null) {imageLoader = DENONApplication.getImageLoader();}
}
  
@Override  protected void onPause() {
	 super.onPause();
	 AppLog.error("MusicSearch","** ON PAUSE **");	 
	 // Records the first visible row and its pixel offset from the top; with no child view (an
	 // empty list) the offset is 0.
	 savedFirstVisible = this.getListView().getFirstVisiblePosition();
	 View view = this.getListView().getChildAt(0);
	 savedTopOffset = (view == null) ? 0 : view.getTop();
}

@Override 
protected void onResume() {
  	super.onResume();
  	AppLog.info("MusicSearch","**** ONRESUME ****");
  	
  	if(imageLoader==null) {imageLoader = DENONApplication.getImageLoader();}
	 // Restores the position saved by the most recent onPause of any instance, since the fields
	 // are static.
	 getListView().setSelectionFromTop(savedFirstVisible, savedTopOffset);
}

/**
 * Sends the platform search request to the in-app dialog; returning true marks the request as
 * handled.
 */
@Override
public boolean onSearchRequested() {
  	showSearchDialog();
  	return true;
}

public void startSearch(String query) {
	// Wraps the text for a SQL LIKE substring match: "love" becomes "%love%", which matches any
	// artist, album or title containing "love".
	query = "%"+query+"%";

  	// bouncing the intent off our TabGroup
	Intent intent = new Intent(this.getParent(), MusicSearchActivity.class);
	TabGroupActivity parentActivity = (TabGroupActivity)this.getParent();
  	intent.putExtra("searchtext", query);
	parentActivity.startTab("MusicSearchActivity", intent);
}

/**
 * Looks up the input method service once and caches it in imm.
 */
private InputMethodManager getInputMethodManager() {
    if (imm == null) {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    return imm;
 }

private void showSearchDialog() {
	// Built on the parent context because this activity runs inside a tab group; the onKeyPreIme
	// override only logs before the default handling.
	searchEditText = new EditText(this.getParent()) {
		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			AppLog.info("MusicSearch", "Returning SUPER - key--> "+keyCode+" ---  "+event);
		    return super.onKeyPreIme(keyCode, event);
		}
	};
	searchEditText.setMaxLines(1); 
	searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	
	// The keyboard is raised automatically only in portrait.
	boolean isLand = ResourcesHolder.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE; 
										
	if(!isLand) { 
		logSearchStep("SHOW KEYBOARD!");
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	        @Override
	        public void onFocusChange(View view, boolean hasFocus) {
	        	          // Posting delays showSoftInput until the focus change has been
	        	          // processed; it runs on any focus change, gained or lost.
	        	          searchEditText.post(new Runnable() {
	                          public void run() {
	                              getInputMethodManager().showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
	                          }
	                        });
	        	}
	     });
        searchEditText.requestFocus();
    }
	
	logSearchStep("SEARCH INPUT - 1");
	
	AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this.getParent());
	builder.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
	builder.setCancelable(true);
	builder.setView(searchEditText);
	builder.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
	  @Override
	  public void onClick(DialogInterface dialog, int which) {
		 
		  logSearchStep("SEARCH INPUT - 2");
		  	  
	  	  Editable text = searchEditText.getText();
	  	  // Whitespace-only input closes the dialog and the keyboard without searching.
	  	  if(text.toString().trim().length() == 0) {	
	  		  logSearchStep("SEARCH INPUT - 3");
	  		  getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	  		  dialog.cancel();
	  	  }	
	  	  else {	
	  		  logSearchStep("SEARCH INPUT - 4");
	  	  	  startSearch(text.toString());
	  	  	  getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	  		  dialog.cancel(); 
	  	  }
	  }
	});
	builder.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int id) {
    	  logSearchStep("SEARCH INPUT - 5");
           dialog.cancel();
      }
   });
	
	AlertDialog alert = builder.create();
	alert.show();
	// getButton returns the buttons only after the dialog is shown, so they are fetched here; the
	// negative one is kept for hideKeyboard.
	final Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
	cancelButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
	
	searchEditText.setOnKeyListener(new View.OnKeyListener() {
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
	      logSearchStep("SEARCH INPUT - 6");
	      // Enter on key down acts as the OK button, so it runs the same empty check and search;
	      // any other key returns false and gets the default handling.
	      if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
	    	  positiveButton.performClick();
	    	  return true;
	      } else {
	    	  logSearchStep("SEARCH INPUT - 7");
	      }
	        return false;
	    }
	});
}

/**
 * A configuration change, such as a rotation, closes an open search dialog through its cancel
 * button and hides the keyboard.
 */
@Override public void onConfigurationChanged(Configuration newConfig) {
   super.onConfigurationChanged(newConfig);
   hideKeyboard();
}

private void hideKeyboard(){
	AppLog.info("MusicSearch", "HIDEKEYBOARD & EDITTEXT");
	// cancelButton stays null until a search dialog has been shown at least once.
	if (cancelButton != null){
		AppLog.info("MusicSearch",  "NO BUTTON - click");
	    cancelButton.performClick(); // dismiss dialog
	}
	else {
		AppLog.info("MusicSearch",  "NO BUTTON - NULL!");
	}
	
	if (searchEditText != null){
		AppLog.info("MusicSearch", "KEYBOARD DISMISS");
		getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}
	else{
		AppLog.info("MusicSearch", "KEYBOARD OR EDITTEXT NOT THERE!");
	}
}

@Override
public void onBackPressed(){
	AppLog.error("MusicSearch","** ON BACK **");	 
	hideKeyboard();
    // Reset so that the next search instance opens at the top of its list.
    savedFirstVisible = 0;
	savedTopOffset = 0;
}
  	
@Override  
public void onCreate(Bundle savedState) {
	super.onCreate(savedState);
    setContentView(R.layout.listplaceholder);

	AppLog.debug("MusicSearch", "ON CREATE");
    
	mediaUtils = DENONApplication.getMediaUtils();
	imageLoader = DENONApplication.getImageLoader();

	// The order matches the option index given to queueTracks: 0 play now, 1 play next, 2 add to
	// queue, 3 replace queue, 4 cancel.
	playOptions[0] = this.getString(R.string.play_now);
  	playOptions[1] = this.getString(R.string.play_next);
   	playOptions[2] = this.getString(R.string.add_to_queue);  	
   	playOptions[3] = this.getString(R.string.replace_queue);
  	playOptions[4] = this.getString(R.string.cancel);
  	
  	ImageView headerImage = (ImageView) findViewById(R.id.image);
	// Picks the header background by comparing the app name string with three values; any other
	// name keeps the layout's default.
	if (this.getString(R.string.app_name).equals("Audio"))	{headerImage.setBackgroundResource(R.drawable.actionbar_background_mm);}
	else if (this.getString(R.string.app_name).equals("Travel")){headerImage.setBackgroundResource(R.drawable.actionbar_background_mm_blue);}
	else if (this.getString(R.string.app_name).equals("Club"))	{headerImage.setBackgroundResource(R.drawable.actionbar_background_mm_orange);}
  	 
    nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
    nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
    nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track); 
   		  
	Button playerButton = (Button) findViewById(R.id.gotoplayer_button);
    playerButton.setOnClickListener(new PlayerButtonListener());
    
    ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
    searchButton.setOnClickListener(new SearchButtonListener());
    
    Intent intent = getIntent();
    
    // The launching intent must carry extras with "searchtext", already wrapped in wildcards by
    // startSearch; it becomes the single bind argument for all three queries.
    searchArgs[0] = intent.getExtras().getString("searchtext");
    AppLog.error("MusicSearch","SEARCHING FOR: "+searchArgs[0]);

	loadCursors();
}

/**
 * An instance field initializer, so the array exists before onCreate writes the query into slot 0.
 */
String[] searchArgs = {""};

public void loadCursors() {

	try {
		// loadInBackground runs each query directly on the calling thread, here the UI thread,
		// matching artist, album and song title columns against the same pattern.
		CursorLoader artistLoader =  new CursorLoader(this, artistsUri,artistProjection,"artist" + " like ?",searchArgs,null);
		artistCursor = artistLoader.loadInBackground();			
		CursorLoader albumLoader =  new CursorLoader(this, albumsUri, albumProjection,"album" + " like ?",searchArgs,null);
		albumCursor = albumLoader.loadInBackground();				
		CursorLoader songLoader =  new CursorLoader(this, songsUri, songProjection,"title" + " like ?",searchArgs,null);
		songCursor = songLoader.loadInBackground();											
	} catch (Exception e) {AppLog.error("MusicSearch","Load Cursor Error: "+e);}	
	
	// If a query above failed, its cursor is null and getCount throws here; the error is logged
	// and no adapter is set, which leaves the list empty.
	try{
		artistCount = artistCursor.getCount();
		albumCount = albumCursor.getCount();
		songCount = songCursor.getCount();
		// Example: 2 artists, 1 album and 3 songs give totalCount 6, and getCount adds the three
		// header rows for 9 rows in all.
		totalCount = artistCount + albumCount + songCount;	
		
		setListAdapter(new SearchResultsAdapter(getApplicationContext()));
		
		this.getListView().setCacheColorHint(Color.TRANSPARENT);

	} catch(Exception e) {AppLog.error("MusicSearch","Get Counts Error: "+e);}
}

private static void logSearchStep(String msg){
}

/**
 * Row layout for that example: 0 artist header, 1-2 artists, 3 album header, 4 album, 5 song
 * header, 6-8 songs. Header rows match no branch and do nothing.
 */
@Override public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    
  	// Artist rows start at 1, so position-1 is the artist cursor index that getItem expects here.
  	if(position > 0 && position < (artistCount+1)){  
      	String idString = (String) (getListAdapter().getItem(position-1));
      	int artistId = Integer.parseInt(idString);
      	int artistNameColumn = artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);
      	artistCursor.moveToPosition(position-1);
      	String selectedArtist = artistCursor.getString(artistNameColumn);
      	Intent intent = new Intent(this.getParent(),AlbumsForArtistListActivity.class);
      	intent.putExtra("artistid", artistId);
        intent.putExtra("artistname", selectedArtist); 
        
      	TabGroupActivity parentActivity = (TabGroupActivity)this.getParent();
    	parentActivity.startTab("AlbumsForArtistListActivity", intent);    
  	}  
  	else if(position > (artistCount+1) && position < (artistCount+albumCount+2)){
		// For albums, getItem takes the list position itself and subtracts artistCount+2, so row 4
		// in the example maps to album index 0.
		String idString = (String) (getListAdapter().getItem(position));
      	albumCursor.moveToPosition(position-(artistCount+2));
      	// Relies on the column indexes cached by getView's album branch.
      	String selectedAlbumTitle = albumCursor.getString(albumTitleColumn);
      	String selectedArtistName = albumCursor.getString(albumArtistColumn);
      	int selectedAlbumId = Integer.parseInt(idString);
      	Intent intent = new Intent(this.getParent(),SongsForAlbumListActivity.class);
        intent.putExtra("albumid", selectedAlbumId);
        intent.putExtra("selectedartist", selectedArtistName);
        intent.putExtra("selectedalbum", selectedAlbumTitle);
      	TabGroupActivity parentActivity = (TabGroupActivity)this.getParent();
    	parentActivity.startTab("SongsForAlbumListActivity", intent);  
	}
    else if(position > (artistCount+albumCount+2)){  
  	    	// Called for its side effect: getItem moves the song cursor and sets selectedSongId
  	    	// and selectedSongTitle, which the dialog below reads.
  	    	String idString = (String) (getListAdapter().getItem(position));
  	    	playIntent = new Intent(v.getContext(),MusicPlayScreen.class);
  	    	AppLog.error("MusicSearch", "**TODO** This is where we put our new PLAY command!");
  	    	AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
  	    	builder.setTitle(selectedSongTitle);
  	    	builder.setItems(playOptions, new DialogInterface.OnClickListener() {
  	    		public void onClick(DialogInterface dialog, int which) {	
  	    			// The id is read when an option is clicked, so it is whatever the most recent
  	    			// song getItem call stored.
  	    			long [] idList = {Integer.parseInt(selectedSongId)};
  	    			// Compares the queueTracks result with "play" and opens the playback viewer
  	    			// when they match.
  	    			if (mediaUtils.queueTracks(which, idList) == "play"){
  	   		        	mediaUtils.openPlaybackViewer();
  	    			}	
      	      }}); 	
  	      builder.show(); 
	}
}

class SearchButtonListener implements View.OnClickListener {
	public void onClick(View v) {
		// Opens the same search dialog as the platform search request.
		onSearchRequested();
	}
}

class PlayerButtonListener implements View.OnClickListener {
	public void onClick(View v) {
		Intent intent = new Intent(v.getContext(),MusicPlayScreen.class);
		// Opens the player screen with request code 0.
		startActivityForResult(intent, 0);
	}
}


/******************* LIST ADAPTER *************************/  		  
  	 		  
public class SearchResultsAdapter extends BaseAdapter{

    public SearchResultsAdapter(Context context) {
		// The context argument is not used; the constructor only makes sure the shared image
		// loader is present.
		if(imageLoader==null) {imageLoader = DENONApplication.getImageLoader();}
    }
    
    /**
     * Adds one row for each of the three section headers.
     */
    public int getCount() {return totalCount+3;}
    
    /**
     * Returns the artist id, album id or song file path for a row, or null otherwise. Artist
     * positions are cursor indexes, while album and song positions are list positions.
     */
    public Object getItem(int position) {
    	String data = null;
    	
       	// Here the position is already an artist cursor index, because onListItemClick passes
       	// position-1.
       	if(position < artistCount) {	 
      		int idColumn = artistCursor.getColumnIndexOrThrow("_ID");
      		artistCursor.moveToPosition(position);    	 
			data = artistCursor.getString(idColumn);
       	}
      	else if(position > (artistCount+1) && position < (artistCount+albumCount+2)){
      		int idColumn = albumCursor.getColumnIndexOrThrow("_ID");
      		albumCursor.moveToPosition(position-artistCount-2);
      		data = albumCursor.getString(idColumn);
      	}
      	else if(position > (artistCount+albumCount+2)){
      		int songPathColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
      		// Songs start at list row artistCount+albumCount+3, so with 2 artists and 1 album, row
      		// 6 maps to song index 0.
      		songCursor.moveToPosition(position-artistCount-albumCount-3);
  			data = songCursor.getString(songPathColumn); 
  			int songIdColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
  			// Side effect used by the song dialog in onListItemClick.
  			selectedSongId = songCursor.getString(songIdColumn);
  			int songTitleColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
  			selectedSongTitle = songCursor.getString(songTitleColumn); 
  		}
        return data;  
    }
    
    /**
     * Row ids are simply the list positions.
     */
    public long getItemId(int position) { return position;}
    
    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder
    {
    	TextView firstLine;
    	TextView secondLine;
    	ImageView icon;
    	LinearLayout layout;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.musiclistitem, null);
        	 
        	holder = new ViewHolder();
        	holder.firstLine = (TextView) convertView.findViewById(R.id.firstLine);
        	holder.secondLine = (TextView) convertView.findViewById(R.id.secondLine);
        	holder.icon = (ImageView) convertView.findViewById(R.id.musicmainicon);
        	holder.layout  = (LinearLayout) convertView.findViewById(R.id.musiclistlayout);
        	convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Each binding resets background, visibility and text size, because a recycled view may
        // last have shown a header or a different kind of row.
        convertView.setBackgroundResource(R.drawable.list_selector);
        // Stays -1 for header rows, which tells the cover step at the end to skip image loading.
        int albumIdForCover = -1;
        String line1Data = "";
        String line2Data = "";
        String totalAmountString = "";
        
        if(position==0) {
        // The artist header row
           	convertView.setBackgroundResource(R.drawable.row_header);
        	// Produces, for example, "Artists (2 Found)" from the localized section label.
        	line1Data = MusicSearchActivity.this.getString(R.string.artists)+ " (" + Integer.toString(artistCount) + " Found)";
        	holder.icon.setVisibility(View.GONE);
   			holder.secondLine.setVisibility(View.GONE);
   			holder.firstLine.setTextSize(12);
   			holder.firstLine.setGravity(Gravity.CENTER_VERTICAL);
   			holder.layout.setMinimumHeight(12);
       	}
        else if(position==artistCount+1) {
        // The album header row
        	convertView.setBackgroundResource(R.drawable.row_header);
        	line1Data = MusicSearchActivity.this.getString(R.string.albums) + " (" + Integer.toString(albumCount) + " Found)";
        	holder.icon.setVisibility(View.GONE);
   			holder.secondLine.setVisibility(View.GONE);
   			holder.firstLine.setTextSize(12);
   			holder.firstLine.setGravity(Gravity.CENTER_VERTICAL);
   			holder.layout.setMinimumHeight(12);
        }
        else if(position==artistCount+albumCount+2) {
        // The song header row
        	convertView.setBackgroundResource(R.drawable.row_header);
        	line1Data = MusicSearchActivity.this.getString(R.string.songs) + " (" + Integer.toString(songCount) + " Found)";
        	holder.icon.setVisibility(View.GONE);
   			holder.secondLine.setVisibility(View.GONE);
   			holder.firstLine.setTextSize(12);
   			holder.firstLine.setGravity(Gravity.CENTER_VERTICAL);
   			holder.layout.setMinimumHeight(12);
        }
        else
        {
        // A result row
        	position = position - 1; // skip the artist header row
        	convertView.setBackgroundResource(R.drawable.list_selector);
        	holder.icon.setVisibility(View.VISIBLE);
   			if(holder.firstLine != null) {
   				holder.firstLine.setVisibility(View.VISIBLE);
   				holder.firstLine.setTextSize(20);
   			}
   			if(holder.secondLine != null) {holder.secondLine.setVisibility(View.VISIBLE);}


        	if(position < artistCount) {
        		try {      // Deal with the artist rows
					int albumCountColumn = artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
					artistCursor.moveToPosition(position);
					int artistNameColumn = artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);
					line1Data = artistCursor.getString(artistNameColumn); // stuff for first row
					int artistIdColumn = artistCursor.getColumnIndexOrThrow("_ID");
					int artist_id = artistCursor.getInt(artistIdColumn); 
					totalAmountString = artistCursor.getString(albumCountColumn); // number of albums for second row
				      	
					// look for an album of this artist that has a cover
					CursorLoader artistAlbumsLoader =  new CursorLoader(
							MusicSearchActivity.this,
							MediaStore.Audio.Artists.Albums.getContentUri("external", artist_id),
							artistAlbumsProjection,
							null,
							null,
							null);
					
				  	artistAlbumsCursor = artistAlbumsLoader.loadInBackground();
				  	 
				  	int albumArtistIdColumn = artistAlbumsCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
				  	int current_album_position = 0;
				  	boolean successful_cover_lookup = false;
				   
				   // Stops at the first album whose artwork URI is non-null: albums 10 (none), 11
				   // (found), 12 give 11. If no album has artwork, the last album's id remains; an
				   // artist with no albums keeps -1, so no cover is requested.
				   if (artistAlbumsCursor.moveToPosition(current_album_position)){
				       	do {
				       		albumIdForCover = artistAlbumsCursor.getInt(albumArtistIdColumn);
				       		AppLog.error("MusicSearch","album_ID =============== " + albumIdForCover);
				       		if (mediaUtils.getArtworkUri(albumIdForCover)!=null){
				       			successful_cover_lookup = true;
				       		}
				     		AppLog.error("MusicSearch","have a cover?..." + successful_cover_lookup);
				       	} while (!artistAlbumsCursor.isClosed() && artistAlbumsCursor.moveToNext() && !successful_cover_lookup);
				   }
				   artistAlbumsCursor.close();
				   line2Data = "";
				      	
				   } catch(Exception e) {AppLog.error("MusicSearch","Problem getting artist: "+e);
				   // On failure the row shows placeholder text with "0" albums.
				   totalAmountString = "0"; line1Data = "Exception - Unknown Artist"; line2Data = "";}
        	}
			else if(position > artistCount && position < artistCount + albumCount + 1)
			{
				line2Data = "";
				try {
					albumArtistColumn = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
					albumTitleColumn = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
					albumIdColumn = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
   
					// With 2 artists, adjusted position 3 is album index 0.
					albumCursor.moveToPosition(position-(artistCount+1));
					line1Data = albumCursor.getString(albumTitleColumn);
					line2Data = albumCursor.getString(albumArtistColumn);
					totalAmountString = "1";
					albumIdForCover = albumCursor.getInt(albumIdColumn);
					selectedCursor = albumCursor;
				} catch(Exception e) {line1Data = "Excpt. - Unknown Album"; totalAmountString = "1";}
	      	}
			else if(position > artistCount+albumCount)
			{
				try {
					int songAlbumIdColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
					int songArtistColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
					int songTitleColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
   
					// With 2 artists and 1 album, adjusted position 5 is song index 0.
					songCursor.moveToPosition(position-(artistCount+albumCount+2));
					albumIdForCover = songCursor.getInt(songAlbumIdColumn);			
					line1Data = songCursor.getString(songTitleColumn);
					line2Data = songCursor.getString(songArtistColumn);
					totalAmountString = "1";
					selectedCursor = songCursor;
				} catch (Exception e) {line1Data = "Excpt. - Unknown song"; line2Data = "error unknown artist"; totalAmountString = "1";}
	      	}  
        }
        
        if((holder.firstLine != null) ) {holder.firstLine.setText(line1Data);}
        
        // Artist rows show an album count: 1 or less uses the singular label ("1 album"), more
        // uses the plural ("3 albums"). Album and song rows show line2Data through the next
        // branch.
        if(holder.secondLine != null && totalAmountString != null && !totalAmountString.equalsIgnoreCase("") && position<artistCount) {
        	if(Integer.parseInt(totalAmountString) <= 1) holder.secondLine.setText(totalAmountString + " " + MusicSearchActivity.this.getString(R.string.album));
       		else if(Integer.parseInt(totalAmountString) > 1) holder.secondLine.setText(totalAmountString + " " + MusicSearchActivity.this.getString(R.string.albums));
        } 
        else if(holder.secondLine != null && position > artistCount) {
    		holder.secondLine.setText(line2Data);
         }
        else if(holder.secondLine != null && position > artistCount+albumCount) {
    		holder.secondLine.setText(line2Data);
    	}
        else if(holder.secondLine != null && totalAmountString.equalsIgnoreCase("")) {
        	holder.secondLine.setText("");
        }
      
        // Album art content URI for the album id; the tag records which URI this icon was given.
        String imageUri = "content://media/external/audio/albumart/" + albumIdForCover;
        if(albumIdForCover!=-1)
        {    // only try to set cover if not a header row
        	try{
        		holder.icon.setVisibility(View.VISIBLE);
        		holder.icon.setTag(imageUri);
        		// The image loader fetches the image and sets it on the icon asynchronously, so
        		// binding does not wait for it.
        		imageLoader.displayImage(imageUri, holder.icon);
         	}
        	catch (Exception e) { AppLog.error("MusicSearch","Failed to retrieve Unknown Cover. : " + e);}
        }
        return convertView;
    }
}

/**
 * Reads the now-playing artist, track and cover off the UI thread, then applies them to the bar's
 * views on the UI thread.
 */
private class NowPlayingTask extends AsyncTask<Void, Void, Bitmap> {
    private String artistName = null;
    private String trackName = null;
    private Bitmap cover = null;
    
    @Override
    protected void onPreExecute(){
        AppLog.info("MusicSearch","Updating Now Playing Bar...");

        // The views are looked up on the UI thread before the background step, since onPostExecute
        // writes into them.
        nowPlayingCover  =     (ImageView) findViewById(R.id.nowplayingbar_cover);
        nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
        nowPlayingTrack  =  (TextView) findViewById(R.id.nowplaying_track);
    }
    
    @Override
    protected Bitmap doInBackground(Void... params){
    	return loadNowPlayingInBackground(params);
    }
    
    protected Bitmap loadNowPlayingInBackground(Void... params){
    
            artistName = Nowplayingbar.getArtist(); 
            trackName =  Nowplayingbar.getTrack();
            if(nowPlayingBar==null) {
            	nowPlayingBar = new Nowplayingbar();
            }
            if (nowPlayingBar != null) {
            	// The cover bitmap is loaded in the background using the application context.
            	cover =  nowPlayingBar.getCoverBitmap(ContextHolder.getAppContext());
            }	
        return cover;
    }
    
    @Override
    protected void onProgressUpdate(Void... progress){
    	updateProgress(progress);
    }
    
    protected void updateProgress(Void... progress){
    
    }
    
    @Override
    protected void onPostExecute(Bitmap result){
        applyNowPlaying(result);
    }
    
    protected void applyNowPlaying(Bitmap result){
         // Each value is applied only when both it and its view are non-null, so a missing value
         // leaves the bar's previous text or image in place.
         if (artistName != null && nowPlayingArtist != null )
         {
        	 nowPlayingArtist.setText(artistName);
         }
	     if (trackName != null && nowPlayingTrack != null )
	     {
	    	nowPlayingTrack.setText(trackName);
	     }
	     if (result != null && nowPlayingCover != null)
	     {
	    	 nowPlayingCover.setImageBitmap(result);
	     }
       	 AppLog.info("MusicSearch","DONE ***** Updating Now Playing Bar.");
        }
  }
}
