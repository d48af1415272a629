/*
 * Lists the tracks of one album from the device media store, with a header showing that album's
 * art, artist and name, a now-playing bar filled by a background task, and a search dialog.
 * onCreate reads the album id, artist and album from the launching intent, queries the media store
 * into a static cursor sorted by track number, and installs the adapter. The adapter, the static
 * getSongIds and the click handlers all read that shared cursor and the static songCount. Tapping
 * a row or the play-all button shows a five-item menu whose chosen index and track ids go to the
 * playback controller's queueTracks, and a "play" result opens the playback viewer. The scroll
 * position survives pause and resume in static fields, and back resets it.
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
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.util.concurrent.TimeUnit;

/**
 * Runs as a child of a TabGroupActivity: dialogs are built on getParent(), and startMusicSearch
 * casts the parent to TabGroupActivity, which throws ClassCastException under any other parent.
 */
public class SongsForAlbumListActivity extends ListActivity {
	/**
	 * Filled in as a side effect of SongAdapter.getItem with the _ID column as text, then parsed
	 * to a number when a menu choice is made.
	 */
	String currentSongId;
	MediaUtils playbackController;
	/**
	 * Read from the "albumid" extra; used both in the media store where clause and in the album
	 * art URI.
	 */
	int albumId;
	String artistName;
	String albumName;
	String currentSongTitle;
	Intent playIntent;
	ImageLoader imageLoader;
	/**
	 * Set at the end of onCreate and read by getView for each row.
	 */
	int durationColumn;
	/**
	 * Static, so it is shared by every instance and by getSongIds; each onCreate closes and
	 * replaces it, so opening another album changes what any earlier instance reads.
	 */
	static Cursor songCursor;
	
    //----------NOW PLAYING STUFF!
	String pendingText = null;
	Nowplayingbar nowPlayingBar = new Nowplayingbar();
	private ImageView nowPlayingCover;
	private TextView nowPlayingArtist;
	private TextView nowPlayingTrack;
	private Button gotoPlayerButton;
	
	/**
	 * Filled in onCreate; the position chosen in a menu is passed to queueTracks as its first
	 * argument, so the order matters: 0 play now, 1 play next, 2 add to queue, 3 replace queue, 4
	 * cancel.
	 */
	final CharSequence[] menuItems = new CharSequence[5];
	
	int albumIdColumn;
	int titleColumn;
	
	int selectedIndex = -1;
	
	//---------NOW PLAYING STUFF
    public void refresh() {
    	// Each call starts a new NowPlayingTask; onStart calls it every time the activity becomes
    	// visible.
    	updateNowPlayingBar();
    }
    
    private void updateNowPlayingBar() {
    	new NowPlayingTask().execute();
    }
    
    /**
     * onPreExecute looks up the bar views on the UI thread, doInBackground reads the artist, track
     * and cover off that thread, and onPostExecute applies only the values that are non-null, so a
     * null result leaves the previous text or image in place.
     */
    private class NowPlayingTask extends AsyncTask<Void, Void, Bitmap> {

    	private String artistText = null;
    	private String titleText = null;
    	private Bitmap coverBitmap = null;
    	
        @Override
        protected Bitmap doInBackground(Void...params) {
            return loadNowPlaying(params);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onUpdateProgress(values);
        }

        @Override
        protected void onPostExecute(Bitmap coverBitmap) {
            showNowPlaying(coverBitmap);
        }

        @Override
        protected void onPreExecute() {
        	AppLog.info("SongsForAlbumList","Updating Now Playing Bar...");
        	
        	// Look up the now playing bar views again before updating them
        	nowPlayingCover = (ImageView)findViewById(R.id.nowplayingbar_cover);
    		nowPlayingArtist = (TextView)findViewById(R.id.nowplaying_artist);
    		nowPlayingTrack = (TextView)findViewById(R.id.nowplaying_track);	
        }

        protected void onUpdateProgress(Void... values) {
        }
        
        // ========== Data loading and manipulation ===========
        
        protected Bitmap loadNowPlaying(Void... params) {
        	//NOW PLAYING ARTIST AND TRACK
        	
        	artistText = Nowplayingbar.getArtist();
        	// Artist and track come from static getters, while the cover needs the bar instance
        	// and the application context.
        	titleText = Nowplayingbar.getTrack();
        	
        	// The outer activity's bar field is recreated here if it is null, so the cover lookup
        	// below has an instance.
        	if (nowPlayingBar == null) {
        		nowPlayingBar = new Nowplayingbar();
        	}
        	
        	//GET ART 
        	if (nowPlayingBar != null) {
        		coverBitmap = nowPlayingBar.getCoverBitmap(ContextHolder.getAppContext()); 	
        	}
        	
        	// A null bitmap here means the cover image is left as it was.
        	return coverBitmap;
        }

        protected void showNowPlaying(Bitmap coverBitmap) {
            //PRESENT TO THE UI
        	if (this.artistText != null && nowPlayingArtist != null) {
        		nowPlayingArtist.setText(this.artistText);
        	}
        	if (this.titleText != null && nowPlayingTrack != null) {
        		nowPlayingTrack.setText(this.titleText);
        	}
        	if (coverBitmap != null && nowPlayingCover != null) {
        		nowPlayingCover.setImageBitmap(coverBitmap);
        	}
        	AppLog.info("SongsForAlbumList","DONE ***** Updating Now Playing Bar.");
        }
       }  
    
    @Override
    public void onStart() {
    	// Update the now playing bar on start up
    	super.onStart();
    	
    	// The bar is attached to this activity before the refresh that fills it.
    	nowPlayingBar.attach(this);
    	this.refresh();

    	// Fill in top bar
		//####FILL IN COVER###
    	
		TextView navigationText = (TextView) findViewById(R.id.navigation);
		// The header uses the album and artist saved in onCreate, which always runs before
		// onStart.
		navigationText.setText(albumName);
		
		RelativeLayout coverBar = (RelativeLayout) findViewById(R.id.thesongscoverbar);
		coverBar.setVisibility(View.VISIBLE);
    	
		TextView selectedArtist = (TextView)findViewById(R.id.selectedArtist);
		selectedArtist.setText(artistName);
		
		TextView selectedAlbum = (TextView)findViewById(R.id.selectedAlbum);
		selectedAlbum.setText(albumName);
		
    	ImageView selectedAlbumCover = (ImageView)findViewById(R.id.selectedAlbum_cover);
    	if (selectedAlbumCover != null) {
			String uri = "content://media/external/audio/albumart/" + albumId;    		
    		this.imageLoader.displayImage(uri, selectedAlbumCover);
    	}
    	
    }  
    
    //SCROLL UTILITIES
	static int savedScrollPosition = 0;
	static int savedScrollOffset = 0;
    
	//SAVE SCROLL POSITION ON PAUSE...
    @Override
    protected void onPause() {
    	super.onPause();
    	//CAPTURE SCROLL POSITION
    	savedScrollPosition = this.getListView().getFirstVisiblePosition();
    	
    	// The top of the first visible row is in pixels and is negative when the row is partly
    	// scrolled off; first row 7 at top -30 is restored by setSelectionFromTop(7, -30). An
    	// empty list has no child, so the offset becomes 0.
    	View view = this.getListView().getChildAt(0);
    	if (view != null) {
    		savedScrollOffset = view.getTop();
    	} else {
    		savedScrollOffset = 0;
    	}
    	// RESTORE SCROLL ON ONRESUME ....

    }    
    
    @Override
    protected void onResume() {
    	//RESTORE SCROLL
    	super.onResume();
    	AppLog.info("SongsForAlbumList", "**** ONRESUME ****");
    	this.getListView().setSelectionFromTop(savedScrollPosition, savedScrollOffset);    
    }
	
	 @Override
	 public boolean onSearchRequested() {
	    // Returning true reports the search request as handled.
	    showSearchDialog(); 
		return true; 
	}

	 //perform a music search!!
	 public void startMusicSearch(String searchText) {
		 // Wraps the text in percent signs, so "love" becomes "%love%", the form of a SQL LIKE
		 // pattern that matches anywhere in a value.
		 searchText = "%"+searchText+"%";
		 
		 Intent i = new Intent(
					this.getParent(),
					MusicSearchActivity.class);
			TabGroupActivity parentActivity = (TabGroupActivity) this.getParent();
			i.putExtra("searchtext", searchText);
			// The search screen opens as a tab named "MusicSearchActivity" inside the parent, with
			// the pattern in the "searchtext" extra.
			parentActivity.startTab("MusicSearchActivity", i);		 
	 }
	 
	 	
		// Hide soft keyboard when closing parent
		EditText searchInput;
		InputMethodManager mgr;
		Button cancelButton;
		
		
		private InputMethodManager getInputMethodManager() {
			if (mgr == null) {
				// Fetched once and cached for all later show and hide calls.
				mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			return mgr;
		}

		// No-op trace hook for the search dialog steps
		private static void logSearchStep(String message) {
		}
		
		private void showSearchDialog() {
			
			// Built on the parent's context like the dialog that holds it; the override only logs
			// the key before the default handling.
			searchInput = new EditText(this.getParent()) {
				@Override
				public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				    AppLog.info("SongsForAlbumList", "Returning SUPER - key--> " + keyCode + " ---  " + event);
				    return super.onKeyPreIme(keyCode, event);
				}
			};

						
	    	searchInput.setMaxLines(1);
	    	searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	    	searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	    	
	    	// Only in portrait is focus requested and the keyboard shown automatically; in
	    	// landscape the user has to tap the field.
	    	final boolean isLandscape = (ResourcesHolder.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);	    	
	 		if (!isLandscape) {
	 			logSearchStep("SHOW KEYBOARD!");

				searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
						public void onFocusChange(View v, boolean hasFocus) {	
							//Keyboard pops only when the edit text is focusable						

							searchInput.post(new Runnable(){
								public void run() {
									// Posted to the field's queue so the show request runs after
									// the focus change has finished.
									getInputMethodManager().showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
								}
							});
						}
					});
								
					// Requesting focus fires the listener above, which opens the keyboard.
					searchInput.requestFocus();
	 		}
	 		
			
			logSearchStep("SEARCH INPUT - 1");
			
			AlertDialog.Builder dialog = new ThemedAlertDialogBuilder(this.getParent());
			
			dialog.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
			dialog.setCancelable(true);
			dialog.setView(searchInput);
		
			dialog.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						logSearchStep("SEARCH INPUT - 2");
						Editable searchText = searchInput.getText();
						// Blank or whitespace-only text just closes the dialog; anything else
						// starts the search with the untrimmed text. The keyboard is hidden in
						// both cases.
						if  (searchText.toString().trim().length() == 0) {
							logSearchStep("SEARCH INPUT - 3");
							getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);	
							dialog.cancel();
						} else {
							// Run search
							logSearchStep("SEARCH INPUT - 4");
							startMusicSearch(searchText.toString());
							getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);	
							dialog.cancel();
						}
			}});
		
			dialog.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						logSearchStep("SEARCH INPUT - 5");
						dialog.cancel();
		
			}});
			
			// The dialog's buttons exist only once it has been shown, so getButton is called after
			// show().
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
			final Button positiveButton = alertDialog
					.getButton(DialogInterface.BUTTON_POSITIVE);
			// Kept in a field so rotation and back can close the dialog by clicking it.
			cancelButton = alertDialog
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			
			//listen for virtual keyboard enter
			searchInput.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					logSearchStep("SEARCH INPUT - 6");
					// Enter on key-down submits through the positive button, so the same blank
					// check applies; every other key event returns false and gets its normal
					// handling.
					if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
						positiveButton.performClick();
						return true;
					} else {
						logSearchStep("SEARCH INPUT - 7");
						return false;
					}
				}
			});
		 }        

		 // Handle rotate events 
			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				// Clicks the stored cancel button to close the search dialog, then hides the
				// keyboard; either step is skipped while its field is still null because no dialog
				// has been shown.
				super.onConfigurationChanged(newConfig);
				
				 //Always dismiss the keyboard on rotate
				AppLog.info("SongsForAlbumList", "HIDEKEYBOARD & EDITTEXT");
				 if (cancelButton != null) {
					 AppLog.info("SongsForAlbumList", "NO BUTTON - click");
					 cancelButton.performClick();
				 } else {
					 AppLog.info("SongsForAlbumList", "NO BUTTON - NULL!");
				 }
				
				 if (searchInput != null) {
					 AppLog.info("SongsForAlbumList", "KEYBOARD DISMISS");
					 getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				 } else {
					 AppLog.info("SongsForAlbumList", "KEYBOARD OR EDITTEXT NOT THERE!");
				 }
			}
			

			
			/**
			 * Same steps as on rotation: close the search dialog if one was shown, then hide the
			 * keyboard.
			 */
			private void hideKeyboard() {
				AppLog.info("SongsForAlbumList", "HIDEKEYBOARD & EDITTEXT");
				 if (cancelButton != null) {
					 AppLog.info("SongsForAlbumList", "NO BUTTON - click");
					 cancelButton.performClick();
				 } else {
					 AppLog.info("SongsForAlbumList", "NO BUTTON - NULL!");
				 }
				
				 if (searchInput != null) {
					 AppLog.info("SongsForAlbumList", "KEYBOARD DISMISS");
					 getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				 } else {
					 AppLog.info("SongsForAlbumList", "KEYBOARD OR EDITTEXT NOT THERE!");
				 }
				
			}
			
			//TRY TO GET HARDWARE BACK!
			@Override
			public void onBackPressed() {
				AppLog.error("SongsForAlbumList", "** ON BACK **");
				// The keyboard and dialog are handled before the default back behaviour leaves the
				// screen.
				hideKeyboard();
				super.onBackPressed();
				// Reset saved scroll position
				savedScrollPosition = 0;
				savedScrollOffset = 0;	
			}
			
		 	 
	 
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.listplaceholder);
        
        AppLog.debug("SongsForAlbumList", "ON CREATE");
        playbackController = DENONApplication.getMediaUtils();

		menuItems[0] = this.getString(R.string.play_now); 
		menuItems[1] = this.getString(R.string.play_next);
		menuItems[2] = this.getString(R.string.add_to_queue);
		menuItems[3] = this.getString(R.string.replace_queue);
		menuItems[4] = this.getString(R.string.cancel);
		
     	// Set right background
    	ImageView image  = (ImageView)this.findViewById(R.id.image);
    	// The header background is picked by comparing the app name with three strings; if none
    	// match, the layout's own background stays.
    	if (ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.audio))) { 
    		image.setBackgroundResource(R.drawable.actionbar_background_mm);
    	} else if (ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.travel))) {
    		image.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
    	} else if (ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.club))) {
    		image.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
    	}
    	
    	//Init bar 
		nowPlayingCover = (ImageView)findViewById(R.id.nowplayingbar_cover);
		nowPlayingArtist = (TextView)findViewById(R.id.nowplaying_artist);
		nowPlayingTrack = (TextView)findViewById(R.id.nowplaying_track);	
		
		gotoPlayerButton = (Button) findViewById(R.id.gotoplayer_button);
		gotoPlayerButton.setOnClickListener(new GotoPlayerClickListener());
						
		ImageButton searchButton = (ImageButton)  findViewById(R.id.search_button);
		searchButton.setOnClickListener(new SearchClickListener()); 

		Button playButton = (Button)  findViewById(R.id.enqueue_button);
		playButton.setOnClickListener(new PlayAllClickListener());
    	
    	//FETCH ALBUM ID
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so the launching intent must
        // supply "albumid", "selectedartist" and "selectedalbum".
        albumId = extras.getInt("albumid");
        artistName = getIntent().getExtras().getString("selectedartist");
        albumName = getIntent().getExtras().getString("selectedalbum");        
		
		//SET LIST ADAPTER
        String[] projection = new String[] {
   				MediaStore.Audio.Media._ID,
   				MediaStore.Audio.Media.DATA,
   				MediaStore.Audio.Media.DISPLAY_NAME,
   				MediaStore.Audio.Media.SIZE,
   				MediaStore.Audio.Media.ARTIST,
   				MediaStore.Audio.Media.TITLE,
   				MediaStore.Audio.Media.ALBUM_ID,
   				MediaStore.Audio.Media.DURATION,
        	};
        // Album 42 gives the clause "album_id = 42", built from the integer with no selection
        // arguments.
        String where = MediaStore.Audio.Media.ALBUM_ID + " = " + Integer.toString(albumId);
        // Rows come back in track-number order, compared without case.
        String sortOrder = MediaStore.Audio.Media.TRACK + " COLLATE NOCASE ASC";

        // loadInBackground is called directly, so the query runs on the calling thread during
        // onCreate instead of through a loader manager.
        CursorLoader loader = new CursorLoader(ContextHolder.getAppContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        		projection, 
        		where,
        		null, 
        		sortOrder);
        // INIT song list here, pass to adapter...
        // The static cursor of the album opened before is replaced, so it is closed first.
        if (songCursor != null) {
        	songCursor.close();
        }
        songCursor = loader.loadInBackground();
        // Cached once; the adapter's row count and getSongIds both use this value rather than
        // asking the cursor again.
        songCount = songCursor.getCount();
  
        setListAdapter(new SongAdapter(getApplicationContext()));
        getListView().setCacheColorHint(Color.TRANSPARENT); 
        
        // getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the
        // projection; all three are in it.
        durationColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
        albumIdColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
        titleColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
        
    }
    
	static int songCount;
	/**
	 * Walks the shared cursor from 0 to songCount - 1, reading each _ID as an int and widening it
	 * to long, so an album of 3 tracks gives 3 ids in track order and an empty album gives an
	 * empty array. It moves the same cursor position the adapter uses.
	 */
	static public long[] getSongIds() {
		
		//We parse the cursor here, get the IDs, and bail
		long[] ids = new long[songCount];
		for (int i = 0; i < songCount; i++) {
			
			songCursor.moveToPosition(i);
			int songIdColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			int songId = songCursor.getInt(songIdColumn);
			ids[i] = songId;
		}
			return ids;
	}

    
    public class SongAdapter extends BaseAdapter {
		
		
    	/**
    	 * The context argument is not used; the constructor only makes sure the shared image
    	 * loader is available.
    	 */
    	public SongAdapter(Context context) {
    		
    		if (imageLoader == null) {
    			imageLoader = DENONApplication.getImageLoader();    			
    		}
    	}

    	/**
    	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
    	 */
    	class ViewHolder {
    		TextView firstLineView;
    		TextView secondLineView;
    		ImageView iconView;
    	}
    	
    	public int getCount() {
    		return songCount;
    	}

    	// Also remembers the id and title of the song at this position
    	public Object getItem(int position) {
    		// Moving the cursor here also records the row's id and title in the activity, which
    		// the item-click menu reads right after calling this method.
    		int songDataColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
    		songCursor.moveToPosition(position);
    		String path = songCursor.getString(songDataColumn);
    		int idColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
    		currentSongId = songCursor.getString(idColumn);  
    		int titleColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
    		currentSongTitle = songCursor.getString(titleColumn);
    		return path;
    	}

    	public long getItemId(int position) {
    		// The list position doubles as the row id.
    		return position;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {	
    		
    		ViewHolder holder;
    		// A row is inflated only when there is no recycled view to reuse; otherwise its holder
    		// comes back from the tag.
    		if (convertView == null) {
    			LayoutInflater inflater = (LayoutInflater)
    			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			convertView = inflater.inflate(R.layout.musiclistitem, null);
    			holder = new ViewHolder();
    			holder.firstLineView = (TextView) convertView.findViewById(R.id.firstLine);
    			holder.secondLineView = (TextView) convertView.findViewById(R.id.secondLine);
    			holder.iconView = (ImageView) convertView.findViewById(R.id.musicmainicon);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		// The selector background is set again on every bind, recycled rows included.
    		convertView.setBackgroundResource(R.drawable.list_selector);
    		
    		String artist = "";
    		String title = "";
    		// The artist is read inside a try, so a cursor error logs and leaves the second line
    		// empty instead of failing the whole row.
    		try {
    	        //FETCH SONG DATA
    			int albumIdColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
    			int artistColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
    			songCursor.moveToPosition(position);
    			int duration = songCursor.getInt(durationColumn);
    			int id = songCursor.getInt(albumIdColumn);
    			artist = songCursor.getString(artistColumn);
    			
    			// 185000 ms gives 3 minutes and 185 - 180 = 5 seconds, formatted as "3:05".
    			String.format("%d:%02d"
    			   ,TimeUnit.MILLISECONDS.toMinutes(duration)
    			   ,TimeUnit.MILLISECONDS.toSeconds(duration) - 
    			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
    			);
    		}
    		catch(Exception e) {
    			AppLog.debug("SongsForAlbumList", "No artist");
    		}
    		
    		//TITLE
    		try {
				// The cursor is positioned again because the title read happens in a separate try.
				songCursor.moveToPosition(position);
				title = songCursor.getString(titleColumn);
    		}
    		catch(Exception e) {
    			AppLog.debug("SongsForAlbumList", "No title");
    		}
    		
    		// Text is set only on views the row layout actually contains.
    		if (holder.firstLineView != null) {
    			holder.firstLineView.setText(title);
    		}
    		if (holder.secondLineView != null) {
    			holder.secondLineView.setText(artist);	
    		}
    		//turn off image and duration for now
    			holder.iconView.setVisibility(View.GONE);
    		
    		return convertView;
       	}
       	
    }
    
    @Override
    public void onListItemClick(ListView list, View tappedView, int position, long id) {
    	super.onListItemClick(list, tappedView, position, id);
  	    // getItem is called for its side effect of setting currentSongId and currentSongTitle,
  	    // which the dialog title and the menu choice use.
  	    String path = (String) getListAdapter().getItem(position);

  	    playIntent = new Intent(tappedView.getContext(), MusicPlayScreen.class);
  	  AppLog.error("SongsForAlbumList", "**TODO** This is where we put our new PLAY command!");
  	    
  		// The menu is built on the parent activity and titled with the tapped song.
  		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
  		builder.setTitle(currentSongTitle);
  		builder.setItems(menuItems, new DialogInterface.OnClickListener() {
  		    public void onClick(DialogInterface dialog, int which) {
  		    		long[] mediaId = new long[1];
  		    		
  		    		// The tapped song's id goes into a one-element array; choosing "Add to queue"
  		    		// sends index 2 with that array, and each of the five positions, cancel at 4
  		    		// included, is passed to queueTracks.
  		    		mediaId[0] = Integer.parseInt(currentSongId);
  		    		String action = playbackController.queueTracks(which, mediaId);
  		    		
  		    		// Only a "play" result from queueTracks opens the playback viewer; other
  		    		// results leave this list showing.
  		    		if (action == "play") {
  		    			playbackController.openPlaybackViewer();
  		    		}
  		    }
  		});
  		builder.create().show();

   }    
          
    class GotoPlayerClickListener implements View.OnClickListener{

        public void onClick(View tappedButton){        	
        	// Opens the player screen with request code 0.
        	Intent playIntent = new Intent(tappedButton.getContext(), MusicPlayScreen.class);
      	     
      	    startActivityForResult(playIntent, 0);
    } 
    }
    
    class SearchClickListener implements View.OnClickListener{

        public void onClick(View tappedButton){   
        	// The search button takes the same path as the device search key.
        	SongsForAlbumListActivity.this.onSearchRequested();
        }
        
    }
    

    
    //play all songs from here
    class PlayAllClickListener implements View.OnClickListener{

    	/**
    	 * Filled on each click, so the ids reflect the shared cursor at the time of the tap.
    	 */
    	long[] songIds;
    	Intent intent;
    	
        public void onClick(View tappedButton){        	
   	  	  	    
      	    // Reads every track id of the album in track order from the shared cursor.
      	    songIds = getSongIds();
      	    intent = new Intent(tappedButton.getContext(), MusicPlayScreen.class);
      		
      		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

      		builder.setTitle(getString(R.string.add_all_songs));
      		
      		builder.setItems(menuItems, new DialogInterface.OnClickListener() {
      		    public void onClick(DialogInterface dialog, int which) {
      					// The chosen menu index and all of the album's ids go to queueTracks, with
      					// the same meaning as for a single tapped song.
      					String action = playbackController.queueTracks(which, songIds);
      					
      					if (action == "play") {
      						playbackController.openPlaybackViewer();
      					}
      		    }
      		});
      		builder.show();
    } 
    }

}
