/*
 * Shows every track of one genre from the device media store in a list whose row 0 is an "add all
 * songs" entry, and lets the user queue one track or the whole genre through a shared playback
 * controller. onCreate reads the genre id from the launching intent and queries that genre's
 * members sorted by title. The cursor and its row count sit in static fields that the adapter,
 * collectSongIds and the click handlers all read. onStart fills the header, switches the adapter
 * into header mode and loads art for the first song's album, while onPause and onResume save and
 * restore the scroll position in static fields. A search dialog passes a wildcard query to the
 * parent tab group, and an AsyncTask refreshes the now-playing bar.
 */
package com.zendanor.denonaudio.musicactivities;

import java.io.InputStream;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.TextView;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ResourcesHolder;
import com.zendanor.denonaudio.ThemedAlertDialogBuilder;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.tabs.TabGroupActivity;
import com.zendanor.denonaudio.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SongsForGenreListActivity extends ListActivity {

	static final private String CLASS_NAME = "SongsForGenreList";
	
	/**
	 * Static, so the static collectSongIds can read it; it always holds the cursor from the most
	 * recent onCreate of any instance.
	 */
	static Cursor songCursor;
	/**
	 * Scroll state kept in static fields so it outlives the instance; onPause writes it, onResume
	 * applies it, and onBackPressed resets both to 0.
	 */
	static int savedFirstPosition = 0;
	static int savedTopOffset = 0;
	
	long[] songIds;
	/**
	 * Row count of the cursor; the adapter reports one more row than this for the "add all songs"
	 * header.
	 */
	static int songCount;
	String genreName;
	String selectedArtist;
	String genreId;
	TextView nowPlayingArtist;
	TextView nowPlayingTrack;
	ImageView nowPlayingCover;
	Button playerButton;
	/**
	 * Set as a side effect of SongsAdapter.getItem, which also sets songId; onListItemClick reads
	 * both right after calling getItem.
	 */
	String songTitle;
	Intent playIntent;
	Button dialogCancelButton = null;
	
	int albumId;
	String songId;
	int titleColumnIndex;
	ImageLoader imageLoader;
	MediaUtils playbackController;
	EditText searchEditText;
	InputMethodManager inputMethodManager;
	String lastQuery = null;
	Nowplayingbar nowPlayingBar;
	/**
	 * Five action labels shared by both dialogs; the picked index, 0 to 4, is passed unchanged to
	 * queueTracks, so reordering these pairs the labels with different indices.
	 */
	final CharSequence[] actionLabels = new CharSequence[5];
	
	/**
	 * Until onStart sets MODE_HEADER, getView hands back the recycled view it is given without
	 * filling it.
	 */
	static final int MODE_HEADER = 1;
	static final int MODE_SONGLIST = 0;
	int albumCoverId = -1;
	
	int viewMode = MODE_SONGLIST; 

	public SongsForGenreListActivity() {
		// Created here so the instance exists before onStart calls attach on it.
		nowPlayingBar = new Nowplayingbar();
	}
	
	/**
	 * Launch AsyncTask to refresh Now Playing bar.
	 */
	
	public void refreshNowPlayingBar() {
		startNowPlayingTask();
	}
	
	/**
	 * Create and launch a new NowPlayingBar task.
	 */
		
	private void startNowPlayingTask() {    
		new NowPlayingBarTask().execute();
	}
	   
	@Override
	public void onStart() {
		super.onStart();
							
		// Attaches the bar before starting the refresh task that fills its views.
		nowPlayingBar.attach(this);
		refreshNowPlayingBar();
		
		TextView navtext = (TextView)findViewById(R.id.navigation);
		navtext.setText(genreName);

		TextView headerText = (TextView)findViewById(R.id.selectedArtist);
		headerText.setText(getString(R.string.all_songs));

		// Enables row rendering in getView; the adapter was set in onCreate while still in
		// MODE_SONGLIST.
		viewMode = MODE_HEADER;

		// get the album cover.
        try {
	        final Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
	        final Uri uri = ContentUris.withAppendedId(artworkUri, albumId);
	        InputStream inputStream = null;
	        Bitmap bitmap = null;
			inputStream = getContentResolver().openInputStream(uri); 
			bitmap = BitmapFactory.decodeStream(inputStream); 
			if (bitmap != null)
			{
				ImageView albumCover = (ImageView)findViewById(R.id.selectedAlbum_cover);
				if( albumCover != null )
				{
					// Scaled to a fixed 150 by 150 pixels, so art that is not square is stretched.
					albumCover.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 150, 150, true)); 
				}
			}
        }
        catch(Exception ex) {
        	// Any failure, such as openInputStream finding no art for the album, shows the
        	// placeholder; a null bitmap from decodeStream leaves the view as it was.
        	ImageView albumCover = (ImageView)findViewById(R.id.selectedAlbum_cover);
        	albumCover.setImageResource(R.drawable.nowplaying_album_missing_cover);
        }				
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stores the first visible row and the top pixel offset of its view; if that row is
		// scrolled 20 pixels off screen the offset is -20, and restoring both puts the list back
		// exactly.
		savedFirstPosition = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child view, so the offset falls back to 0.
		savedTopOffset = (v == null) ? 0 : v.getTop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.info(CLASS_NAME, "**** ONRESUME ****");
		getListView().setSelectionFromTop(savedFirstPosition, savedTopOffset);
	}
	
	@Override
	public boolean onSearchRequested() {
		// Returning true tells the framework the search key was handled, so only this dialog
		// appears.
		showSearchDialog();
		return true;
	}
	   
    /**
     * Fires up the music search tab.
     * 
     * @param query The query string.
     */
	
	public void launchSearchTab(String query) {
		
		// Wraps the text in % wildcards on both sides, so "rock" becomes "%rock%".
		query = "%" + query + "%";
	   	Intent requestIntent = new Intent(this.getParent(), MusicSearchActivity.class);
	  	// The parent must be a TabGroupActivity; this cast throws if the activity runs outside
	  	// one.
	  	TabGroupActivity parentActivity = (TabGroupActivity)(this.getParent());
	  	
	  	requestIntent.putExtra("searchtext", query);
   	
	  	parentActivity.startTab("MusicSearchActivity", requestIntent);
	}   	
	
	/**
	 * Fetches the input method service on first use and reuses it afterwards.
	 */
	private InputMethodManager getInputMethod()
	{
		if( inputMethodManager == null )
		{
			inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		}
   	
		return inputMethodManager;
	}
	
	private static void logSearchStep(String string) {
	}

	private void showSearchDialog()
	{

		// Both the edit text and the dialog use the parent activity as their context, so this
		// activity must be hosted in a parent.
		searchEditText = new EditText(getParent()) {
	        @Override public boolean onKeyPreIme (int keyCode, KeyEvent event) {
	        	AppLog.info(CLASS_NAME, "Returning SUPER - key--> " + keyCode + " ---  " + event);
	            return super.onKeyPreIme(keyCode, event);
	    	};
	    };
		searchEditText.setMaxLines(1);
		// Single-line plain text with no suggestions, and the keyboard's action key shows as
		// Search.
		searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	
		boolean isLandscape = ResourcesHolder.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
				
		// Only in portrait does focusing the field pop up the keyboard; posting the call defers it
		// until the current focus change has finished.
		if( isLandscape == false )
		{
			logSearchStep("SHOW KEYBOARD!");
			searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				  	
					searchEditText.post(new Runnable() {
						
						@Override
						public void run() {
							getInputMethod().showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}
			});
				
			searchEditText.requestFocus();	
		}

		logSearchStep("SEARCH INPUT - 1");
		
		AlertDialog.Builder builder = new ThemedAlertDialogBuilder(getParent());
		builder.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
		builder.setCancelable(true);
		builder.setView(searchEditText);
		builder.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				logSearchStep("SEARCH INPUT - 2");
				Editable s = searchEditText.getText();
				// Blank or whitespace-only input just hides the keyboard and closes the dialog
				// without searching.
				if( s.toString().trim().length() == 0 )
				{
					logSearchStep("SEARCH INPUT - 3");
					getInputMethod().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					dialog.cancel();
				}
				else
				{
					logSearchStep("SEARCH INPUT - 4");
					// Passes the untrimmed text, so leading and trailing spaces end up inside the
					// wildcards.
					launchSearchTab(s.toString());
					getInputMethod().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);	
					dialog.cancel();
				}
			}
		});
		
		builder.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logSearchStep("SEARCH INPUT - 5");
				dialog.cancel();		
			}
		});
		
		final AlertDialog dlg = builder.create();	
		dlg.show();

		// The dialog's buttons are looked up after show(), once the dialog has built them.
		final Button okButton = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
		final Button cancelButton = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
		// Kept so hideKeyboard can close the dialog on rotation or Back by clicking this button.
		dialogCancelButton = cancelButton;
		
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	boolean bCompleted;
	        	
        		logSearchStep("SEARCH INPUT - 6");
        		
	            // Only the key-down of Enter submits, by running the same path as OK; every other
	            // key event returns false and gets default handling.
	            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
	            	okButton.performClick();
	                bCompleted = true;
	            } 
	            else {
	            	logSearchStep("SEARCH INPUT - 7");
	            	bCompleted = false;
	            }
	            return bCompleted;
	        }
		});
	}

	  /**
	   * On a configuration change such as rotation the search dialog is cancelled and the keyboard
	   * hidden.
	   */
	  public void onConfigurationChanged(Configuration newConfig) {
		    super.onConfigurationChanged(newConfig);
		    hideKeyboard();
		}

	private void hideKeyboard()
	{
		AppLog.info(CLASS_NAME, "HIDEKEYBOARD & EDITTEXT");
		// Clicking the stored cancel button closes the last search dialog through its own cancel
		// handler.
		if( dialogCancelButton != null ) {
			AppLog.info(CLASS_NAME, "NO BUTTON - click");
			dialogCancelButton.performClick();
		}
		else {
			AppLog.info(CLASS_NAME, "NO BUTTON - NULL!");
		}
	
		
		if( searchEditText != null ) {
			AppLog.info(CLASS_NAME, "KEYBOARD DISMISS");
			getInputMethod().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
		else {
			AppLog.info(CLASS_NAME, "KEYBOARD OR EDITTEXT NOT THERE!");
		}
	}
  	  
	@Override
	public void onBackPressed() {
		AppLog.error(CLASS_NAME, "** ON BACK **");
		hideKeyboard();		
		super.onBackPressed();
		// After the default Back handling, the mode and saved scroll position are reset so the
		// next display of this screen starts at the top.
		viewMode = MODE_SONGLIST;
		savedFirstPosition = 0;
		savedTopOffset = 0;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listplaceholder);
	
		AppLog.debug(CLASS_NAME, "ON CREATE");
		playbackController = DENONApplication.getMediaUtils();
		
		actionLabels[0] = getString(R.string.play_now);
		actionLabels[1] = getString(R.string.play_next);
		actionLabels[2] = getString(R.string.add_to_queue);
		actionLabels[3] = getString(R.string.replace_queue);
		actionLabels[4] = getString(R.string.cancel);
		
		ImageView top = (ImageView) this.findViewById(R.id.image);
		// Picks the action bar background by comparing the app name with three name strings; if
		// none match, the layout's default is kept.
		if( ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.audio)) ) {
			top.setBackgroundResource(R.drawable.actionbar_background_mm);
		}
		else if( ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.travel)) ) {
			top.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
		}
		else if( ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.club)) ) {
			top.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
		}
		
		// Initialize now playing bar.
		
		nowPlayingCover = (ImageView)findViewById(R.id.nowplayingbar_cover);
		nowPlayingArtist = (TextView)findViewById(R.id.nowplaying_artist);
		nowPlayingTrack = (TextView)findViewById(R.id.nowplaying_track);
		playerButton = (Button)findViewById(R.id.gotoplayer_button);
		playerButton.setOnClickListener(new PlayerClickListener());
		
		ImageButton searchButton = (ImageButton)findViewById(R.id.search_button);
		searchButton.setOnClickListener(new SearchClickListener());
		
		Button enqueueButton = (Button)findViewById(R.id.enqueue_button);
		enqueueButton.setOnClickListener(new EnqueueClickListener());
		
		Intent intent = getIntent();
		// The launching intent must carry extras, since getExtras is dereferenced directly;
		// genreid is the key the query needs.
		genreName = intent.getExtras().getString("selectedgenre");
		selectedArtist = intent.getExtras().getString("selectedartist");
		genreId = intent.getExtras().getString("genreid");
		
		// Builds the genre members URI from the genre id; for id "7" the path ends in
		// genres/7/members.
		Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreId), "members");

		String[] columns = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, 
				MediaStore.Audio.Media.ALBUM_ID, BaseColumns._ID };
		
		// Sorts titles case-insensitively, so "apple" and "Apple" sort together ahead of "banana".
		String sortOrder =  MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC" ;
		
		CursorLoader loader = new CursorLoader(ContextHolder.getAppContext(),
				uri, 
				columns, 
				null, null, 
				sortOrder);
		
		// Calling loadInBackground directly runs the query now on the calling thread and returns
		// the cursor.
		songCursor = loader.loadInBackground();
		songCount = songCursor.getCount();
		 
		SongsAdapter adapter = new SongsAdapter(getApplicationContext());
		setListAdapter(adapter);
		getListView().setCacheColorHint(Color.TRANSPARENT);		
		// Title column index cached once for getView, which reads it for every song row.
		titleColumnIndex = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);

		// The header shows the cover of the first song's album.
		if (songCursor.moveToFirst()) {
			albumId = songCursor.getInt(songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
		}
	}
	
	/**
	 * Reads the _ID of each of the songCount cursor rows in order, so three songs give a
	 * three-element array; it moves the shared cursor, which getItem and getView reposition on
	 * every use.
	 */
	public static long[] collectSongIds()
	{
		int count = songCount;
		long[] ret = new long[count];
		
		for( int i = 0; i < count; i++ )
		{
			songCursor.moveToPosition(i);
			int idColumnIndex = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			// Read as an int and widened to long when stored in the array.
			int mediaId  = songCursor.getInt(idColumnIndex);
			ret[i] = mediaId;
		}
		
		return ret;
	}

    /**
     * Exposes songCount + 1 rows: row 0 is the "add all songs" header and list row n shows cursor
     * row n - 1.
     */
    public class SongsAdapter extends BaseAdapter {
        public SongsAdapter(Context context) {
            
        	// Fills the activity's shared imageLoader field only if it is still null.
        	if( imageLoader == null ) {
        		imageLoader = DENONApplication.getImageLoader();
            }
        }

        public int getCount() {

        	return songCount + 1;
        }

        /**
         * Expects a cursor index, not a list position; onListItemClick subtracts 1 before calling
         * it. Along with the path it returns, it stores the row's _ID and title in songId and
         * songTitle.
         */
        public Object getItem(int position) {
        	
            int currentItemDatabaseIndex = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            songCursor.moveToPosition(position);
            String currentItemDatabaseSongPath = songCursor.getString(currentItemDatabaseIndex);
            currentItemDatabaseIndex = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            songId = songCursor.getString(currentItemDatabaseIndex);
            currentItemDatabaseIndex = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            songTitle = songCursor.getString(currentItemDatabaseIndex);
            return currentItemDatabaseSongPath;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	 
        	// Before onStart sets header mode, the recycled view is returned unchanged, and it can
        	// be null.
        	if( viewMode != MODE_HEADER ) {
        		return convertView;
        	}
        	
        	// New rows inflate the layout and cache their child views in a ViewHolder tag;
        	// recycled rows reuse that tag.
        	ViewHolder holder = null;
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.musiclistitem, null);
                holder = new ViewHolder();
                holder.firstLine = (TextView) convertView.findViewById(R.id.firstLine);
                holder.secondLine = (TextView) convertView.findViewById(R.id.secondLine);
                holder.musicIcon = (ImageView) convertView.findViewById(R.id.musicmainicon);
                holder.tuneInIcon = (ImageView) convertView.findViewById(R.id.tuneinicon);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            convertView.setBackgroundResource(R.drawable.list_selector);

            String artistName = "";
            String trackTitle = "";
            boolean installCoverArt = false;
			// This local album id shadows the activity field used for the header cover.
			int albumId = -1;
            
			// Header row: shows the "add all songs" text with the enqueue icon and hides the
			// artist line and music icon.
			if( position == 0 ) {
				
	        	trackTitle = SongsForGenreListActivity.this.getString(R.string.add_all_songs);
	        	
	        	if( holder.secondLine != null ) {
	        		holder.secondLine.setVisibility(View.GONE);
	        	}
	        	holder.musicIcon.setVisibility(View.GONE);
	        	holder.tuneInIcon.setVisibility(View.VISIBLE);
	        	holder.tuneInIcon.setBackgroundResource(R.drawable.icon_enqueue);
	        	convertView.setBackgroundResource(R.drawable.row_header);
	        }
			else {
				// Song rows undo the header row's visibility changes, since a recycled view may
				// last have shown the header.
				convertView.setBackgroundResource(R.drawable.list_selector);
				holder.secondLine.setVisibility(View.VISIBLE);
	        	holder.musicIcon.setVisibility(View.VISIBLE);
	        	holder.tuneInIcon.setVisibility(View.GONE);
				try {
		            int columnIndex = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
	            	int artistColumnIndex = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
	            	// Shifts past the header row: list position 1 reads cursor row 0.
	            	songCursor.moveToPosition(position-1);
	            	albumId = songCursor.getInt(columnIndex);
	            	artistName = songCursor.getString(artistColumnIndex);
				} catch (Exception ex) {
					AppLog.debug(CLASS_NAME, "No artist");
					// If the artist or album read fails, the row shows an empty artist, and
					// albumId stays -1 when that read failed, which skips cover loading.
					artistName = "";
				}
	            try {
	            	songCursor.moveToPosition(position-1);
	            	trackTitle = songCursor.getString(titleColumnIndex);
				} catch (Exception ex) {
					AppLog.debug(CLASS_NAME, "No title");
				}
	            installCoverArt = true;		
			}
            
        	if( holder.firstLine != null) {
            	holder.firstLine.setText(trackTitle);
            }
            
            if( holder.secondLine != null) {
            	holder.secondLine.setText(artistName);
            }
            
            // Cover art is requested only for song rows whose album id was read; the image loader
            // fetches it from the media store art URI.
            if( installCoverArt && albumId != -1) {
	            try{
		            String artUrl = "content://media/external/audio/albumart/" + albumId;
		            imageLoader.displayImage(artUrl, holder.musicIcon);
	        	}catch(Exception ex)
	            {
	            	AppLog.error(CLASS_NAME, "Problem getting music coverart.");
	            	holder.musicIcon.setImageResource(R.drawable.nowplaying_album_missing_cover);
	            }
            }
                        
           return convertView;

        }
        
        class ViewHolder {
            TextView firstLine;
            TextView secondLine;
            ImageView musicIcon;
            ImageView tuneInIcon;
        }
        

    }
//END CLASS: SongsAdapter ////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		
		// Position 0 is the header and opens the whole-genre menu; later positions map to cursor
		// row position - 1.
		if( position > 0 ) {
			// Get selected song
			position = position - 1;
			
			// Must run before the dialog is built, since it fills songTitle for the title and
			// songId for the click handler.
			String path = (String) getListAdapter().getItem(position);
			playIntent = new Intent(v.getContext(), MusicPlayScreen.class);
			 
			AppLog.error(CLASS_NAME, "**TODO** This is where we put our new PLAY command!");
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
			builder.setTitle(songTitle);
			
			builder.setItems(actionLabels, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					long[] ids = new long[1];
					// songId is read when an action is picked, not when the dialog opened, and is
					// parsed as an int.
					int songid = Integer.parseInt(songId);
					ids[0] = songid;
					if( playbackController.queueTracks(which, ids) == "play" ) {
						playbackController.openPlaybackViewer();
					}
				}
			});
	
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			showAllSongsMenu();
		}
	}
	
	public void showAllSongsMenu() {
		// Recollected on each call, so the ids match the current cursor.
		songIds = collectSongIds();
		playIntent = new Intent(this.getApplicationContext(), MusicPlayScreen.class);

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setTitle(getString(R.string.add_all_songs));
		
		// The chosen action index goes to queueTracks with the ids of every song in the genre.
		builder.setItems(actionLabels, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				if( playbackController.queueTracks(which,songIds) == "play") {
					playbackController.openPlaybackViewer();
				}
			}
		});
		builder.show();
	}
	
    class PlayerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), MusicPlayScreen.class);
		    // Opens the player screen from the now-playing bar's button.
		    startActivityForResult(intent, 0);						
		}
    }

    class SearchClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same search dialog as the hardware search key.
			onSearchRequested();
		}
    }

    class EnqueueClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The enqueue button opens the same whole-genre menu as the header row.
			showAllSongsMenu();
		}
    }

    /**
     * AsyncTask to run Now Playing Bar update in the background.
     */
    
    private class NowPlayingBarTask extends AsyncTask<Void, Void, Bitmap> {
    	
    	/**
    	 * Written in doInBackground and read in onPostExecute on the UI thread; AsyncTask orders
    	 * these two steps.
    	 */
    	private String artistText = null;
    	private String trackText = null;
    	private Bitmap albumCover = null;    	
    	
    	/* Load Info (background) */
    	
		@Override
		protected Bitmap doInBackground(Void... ignored) {
			return loadNowPlayingInfo(ignored);
		}
		
		/* Load title, artist and album cover. */
		
		protected Bitmap loadNowPlayingInfo(Void... ignored) {
			
			// Title and artist come from static getters on the now-playing bar class.
			this.artistText = Nowplayingbar.getArtist();
			this.trackText = Nowplayingbar.getTrack();
			
			// Get album cover.
			
			if (nowPlayingBar == null) {
				nowPlayingBar = new Nowplayingbar();
			}
			if (nowPlayingBar != null) {
				albumCover = nowPlayingBar.getCoverBitmap(ContextHolder.getAppContext());
			}
			return albumCover;
		}    	
		
		@Override
		protected void onProgressUpdate(Void... values) {
			handleProgress(values);
		}
		
		/* Handle progress (UI) */
		
		protected void handleProgress(Void... values) {
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			applyNowPlayingInfo(result);
		}
		
		/* Install Info (UI) */
		
		protected void applyNowPlayingInfo(Bitmap result) {
			
			// Only non-null values overwrite the views, so when nothing is playing the previous
			// text stays.
			if(this.artistText != null && nowPlayingArtist != null) {
				nowPlayingArtist.setText(this.artistText);
			}
			
			if(this.trackText != null && nowPlayingTrack != null) {
				nowPlayingTrack.setText(this.trackText);
			}
			
			// Install the new album cover.
	
			if (result != null && nowPlayingCover != null) {
				// A null cover leaves the current image in place.
				nowPlayingCover.setImageBitmap(result);
			}
			
			AppLog.info(CLASS_NAME, "DONE ***** Updating Now Playing Bar.");
		}
				
		@Override
		protected void onPreExecute() {
			AppLog.info(CLASS_NAME, "Updating Now Playing Bar...");
			
			// Views are looked up again on the UI thread before each run, so the background step
			// never touches them.
			nowPlayingCover = (ImageView)findViewById(R.id.nowplayingbar_cover);
			nowPlayingArtist = (TextView)findViewById(R.id.nowplaying_artist);
			nowPlayingTrack = (TextView)findViewById(R.id.nowplaying_track);
		}
    }
}
