/*
 * Lists the songs of one MediaStore playlist inside a tab, lets the user queue them through a
 * five-choice menu, and keeps a now-playing bar current. onCreate queries the playlist members
 * into a static cursor and stores its row count in songCount. SongsAdapter and the static
 * getSongIds both read that cursor and reposition it on every access. onStart decides whether the
 * list begins with an add-all row and sets viewState so the adapter starts building rows. Clicks
 * turn a row, or the whole playlist, into audio ids for the shared MediaUtils, and the search
 * dialog sends a LIKE pattern to a search tab in the parent TabGroupActivity.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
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

import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.ThemedAlertDialogBuilder;
import com.zendanor.denonaudio.ResourcesHolder;
import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.tabs.TabGroupActivity;
import com.zendanor.denonaudio.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.TimeUnit;

/**
 * Shows the members of one MediaStore playlist. When playlistId differs from
 * queueUtils.getQueueId(), list position 0 is an extra "add all songs" row and every song
 * row is shifted down by one.
 */
public class SongsForPlaylistActivity extends ListActivity {

    /**
     * Written as a side effect of SongsAdapter.getItem and read later by the single-song menu in
     * onListItemClick, so they describe whichever row getItem loaded last.
     */
    String currentSongTitle;
    String currentSongId;
    String searchQuery = null;
    InputMethodManager inputMethodManager;
    int lastClickedPosition = -1;
    /**
     * Set to 1 in onStart and back to 0 in onBackPressed; SongsAdapter.getView only inflates and
     * fills rows while it is 1, otherwise it returns convertView unchanged.
     */
    int viewState = 0;
    /**
     * Set to true in onStart when this playlist is not the play queue; it makes getCount add one
     * row and shifts every song row down by one.
     */
    boolean hasAllSongsHeader = false;

    /**
     * Audio ids captured when the add-all menu opens, so the dialog callback queues the same array
     * that was read at that moment.
     */
    long[] allSongIds;
    MediaUtils queueUtils;
    Intent playIntent;
    /**
     * Filled in onCreate as play now, play next, add to queue, replace queue, cancel; the chosen
     * index is passed straight to queueTracks, so this order must match what MediaUtils expects
     * for each index.
     */
    final CharSequence[] menuItems = new CharSequence[5];

    /**
     * Static so the scroll spot survives between instances: onPause saves it, onResume restores
     * it, and onBackPressed zeroes it so the next opening starts at the top.
     */
    static int savedScrollPosition=0;
    static int savedScrollOffset=0;
    
    Button gotoPlayerButton;
    ImageLoader imageLoader;   
    Nowplayingbar nowPlayingBar = new Nowplayingbar();
    ImageView nowPlayingCover;
    TextView nowPlayingArtist;
    TextView nowPlayingTrack;
    
    /**
     * Static so the static getSongIds can read it without an instance; onCreate closes the
     * previous cursor before replacing it.
     */
    static Cursor playlistCursor;
    static int songCount;
    int playlistId;
    String playlistName;
    /**
     * Cached by getView while reading song rows, then used by the title lookup that follows in the
     * same call.
     */
    int titleColumnIndex;
    
    /**
     * Starts a new NowPlayingTask each time; the task reads the bar's data off the UI thread and
     * applies it on the UI thread.
     */
    public void refreshNowPlaying() {
    	startNowPlayingTask();
    }
    
    private void startNowPlayingTask() {
		new NowPlayingTask().execute();
	}
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	// The bar is attached and refreshed before the header checks, so it updates whenever the
    	// screen becomes visible again.
    	nowPlayingBar.attach(this);
    	refreshNowPlaying();
    	
    	final TextView textView = (TextView) findViewById(R.id.navigation);
    	textView.setText(playlistName);
        
        AppLog.error("SongsForPlaylist", "DEBUG FIX: playlist_id = " + playlistId);
        AppLog.error("SongsForPlaylist", "DEBUG FIX: mUtils.getQueueId() = " + queueUtils.getQueueId());
        
        // The queue playlist keeps its album cover and gets no add-all row; clicks on its rows
        // then map directly to queue positions.
        if(playlistId != queueUtils.getQueueId()) {
        	 final ImageView albumCover = (ImageView) findViewById(R.id.selectedAlbum_cover);
             albumCover.setVisibility(View.GONE);
        	hasAllSongsHeader = true;
        }
        
        viewState = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the first visible row and its pixel offset, for example row 12 drawn 30 px above
        // the top gives offset -30, so onResume can restore the exact spot rather than only the
        // row.
        savedScrollPosition = getListView().getFirstVisiblePosition();
        View firstVisibleItemView = getListView().getChildAt(0);
        savedScrollOffset = (firstVisibleItemView == null) ? 0 : firstVisibleItemView.getTop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.info("SongsForPlaylist", "**** ONRESUME ****");               
        getListView().setSelectionFromTop(savedScrollPosition, savedScrollOffset);
    }

	@Override
    public boolean onSearchRequested() {
        showSearchDialog();
        return true;
    }
	
	/**
	 * Wraps the key in percent signs for a SQL LIKE match, for example "rock" becomes "%rock%",
	 * and opens MusicSearchActivity as a tab; the parent must be a TabGroupActivity or the cast
	 * throws.
	 */
	public void openSearch(String key) {
		String query = "%" + key + "%";
		
		Intent intent = new Intent(getParent(), MusicSearchActivity.class);
        TabGroupActivity tabGroupActivity = (TabGroupActivity) getParent();
        intent.putExtra("searchtext", query);
        tabGroupActivity.startTab("MusicSearchActivity", intent);
	}
    
    EditText searchEditText;
    Button cancelButton;
    
    /**
     * Looks up the input method service on first use and reuses it on later calls.
     */
    private InputMethodManager getInputMethodManager() {
	    if (null == inputMethodManager) {
	        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    }
	    return inputMethodManager;
	}
    
    private void showSearchDialog() {

		// Stored in a field so hideKeyboard can later release the keyboard from this view's window
		// token.
		searchEditText = new EditText(getParent()) {
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				AppLog.info("SongsForPlaylist", "Returning SUPER - key--> " + keyCode + " ---  " + event);
				return super.onKeyPreIme(keyCode, event);
			}
		};
		
		searchEditText.setMaxLines(1);
		searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		    
		// In portrait the keyboard is forced open. The focus listener posts showSoftInput so it
		// runs after the EditText is attached to the dialog window; requestFocus then fires that
		// listener.
		boolean isLandscape = ResourcesHolder.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	    if (isLandscape) {
	    	// DO nothing - if we are in landscape don't force the keyboard
	    }
	    else {
	    	debugLog("SHOW KEYBOARD!");    	    
		    searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() { 
		    	public void onFocusChange(View v, boolean hasFocus) {
		    		searchEditText.post(new Runnable() {
		    			public void run() {
		    				getInputMethodManager().showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT); 
		    			}
		    		});
		    	}
		    });
		    searchEditText.requestFocus();
	    }
	    debugLog("SEARCH INPUT - 1");

		// Built on the parent activity's context because this activity runs inside a tab group.
		AlertDialog.Builder builder = new ThemedAlertDialogBuilder(getParent());
		builder.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
		builder.setCancelable(true);		
		builder.setView(searchEditText);
		builder.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				debugLog("SEARCH INPUT - 2");

				Editable value = searchEditText.getText();
				// A blank or whitespace-only query only hides the keyboard and closes the dialog;
				// any other text starts a search first.
				if (value.toString().trim().length() == 0) {
					debugLog("SEARCH INPUT - 3");

					getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					dialog.cancel();
				} else {
					debugLog("SEARCH INPUT - 4");

					openSearch(value.toString());

					getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					dialog.cancel();
				}

			}
		});
		builder.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				debugLog("SEARCH INPUT - 5");

				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

		// The buttons exist only after show(), so they are fetched here; cancelButton is kept for
		// hideKeyboard.
		final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		

		
		// Lets the Enter key submit the search by clicking the positive button, so both paths run
		// the same empty-check logic.
		searchEditText.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				debugLog("SEARCH INPUT - 6");

				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
					positiveButton.performClick();
					return true;
				}
				debugLog("SEARCH INPUT - 7");

				return false;
			}
		});
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged( newConfig );
    	// Closes any open search dialog and keyboard when the orientation or another configuration
    	// changes, since the portrait-only keyboard handling in showSearchDialog depends on
    	// orientation.
    	hideKeyboard();
    }
    
    private void hideKeyboard() {
		// Remove the keyboard if EditText is present...
		AppLog.info("SongsForPlaylist", "HIDEKEYBOARD & EDITTEXT");

		// Clicking the stored cancel button dismisses the search dialog if one was shown; both
		// checks tolerate the dialog never having been opened.
		if (cancelButton != null) 
		{
			AppLog.info("SongsForPlaylist", "NO BUTTON - click");
			cancelButton.performClick();
		} else 
		{
			AppLog.info("SongsForPlaylist", "NO BUTTON - NULL!");
		}

		if (searchEditText != null) 
		{	
			AppLog.info("SongsForPlaylist", "KEYBOARD DISMISS");
			getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		} else 
		{
			AppLog.info("SongsForPlaylist", "KEYBOARD OR EDITTEXT NOT THERE!");
		}
    }
    
    @Override
	public void onBackPressed() {
    	
		AppLog.error("SongsForPlaylist", "** ON BACK **");
		
		// The dialog and keyboard are closed before the tab group handles Back, and the saved
		// scroll is zeroed afterwards so the next opening of a playlist starts at the top.
		hideKeyboard();
		
		super.onBackPressed();
	    
		viewState = 0;
		
		savedScrollPosition=0;
      	savedScrollOffset=0;
	}
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listplaceholder);
                
        AppLog.debug("SongsForPlaylist", "ON CREATE");        
        // Shared MediaUtils from the application, used for the queue id, queueing tracks, and
        // opening the player.
        queueUtils = DENONApplication.getMediaUtils();
        
        menuItems[0] = getString(R.string.play_now); 
        menuItems[1] = getString(R.string.play_next);
        menuItems[2] = getString(R.string.add_to_queue);
        menuItems[3] = getString(R.string.replace_queue);
        menuItems[4] = getString(R.string.cancel);

        // Set background image depending on the app variant
	    	      
        ImageView backgroundView = (ImageView)findViewById(R.id.image);
        // Picks the action-bar background by comparing the app name with three variant names; if
        // none match, the layout's default background stays.
        if((ContextHolder.getAppContext().getString(R.string.app_name)).equals(getString(R.string.audio)))
        {
        	backgroundView.setBackgroundResource(R.drawable.actionbar_background_mm); 
        }
        else if((ContextHolder.getAppContext().getString(R.string.app_name)).equals(getString(R.string.travel)))
        {
        	backgroundView.setBackgroundResource(R.drawable.actionbar_background_mm_blue); 
        }
        else if((ContextHolder.getAppContext().getString(R.string.app_name)).equals(getString(R.string.club)))
        {
        	backgroundView.setBackgroundResource(R.drawable.actionbar_background_mm_orange); 
        }
        
        nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);		
        nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
        nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
        
        gotoPlayerButton = (Button) findViewById(R.id.gotoplayer_button);
        gotoPlayerButton.setOnClickListener(new GoToPlayerClickListener());
              
        final ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
        searchButton.setOnClickListener(new SearchClickListener());
        
        final Button playAllButton = (Button) findViewById(R.id.enqueue_button);
        playAllButton.setOnClickListener(new PlayAllClickListener());
        
        // The launching intent must carry both extras; without any extras getExtras returns null
        // and this line throws.
        playlistId = getIntent().getExtras().getInt("playlistid");
        playlistName = getIntent().getExtras().getString("selectedplaylist");

        
        // Requests the audio id, member id, file path, display name, album id, artist and title.
        // The adapter and getSongIds later look these columns up by name.
        String[] proj = new String
    	[]{
        	"audio_id",
            MediaStore.Audio.Playlists.Members._ID,
            MediaStore.Audio.Playlists.Members.DATA,
            MediaStore.Audio.Playlists.Members.DISPLAY_NAME,
            MediaStore.Audio.Playlists.Members.ALBUM_ID,
			MediaStore.Audio.Playlists.Members.ARTIST,
            MediaStore.Audio.Playlists.Members.TITLE
    	}; 

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        if (playlistCursor != null) {
        	playlistCursor.close();
        }
        // loadInBackground is called directly, so the query runs on the UI thread before the
        // adapter is set. moveToFirst and getCount then leave songCount ready for getCount and
        // getSongIds.
        playlistCursor = new CursorLoader(ContextHolder.getAppContext(), uri, proj, null, null, null).loadInBackground();
        playlistCursor.moveToFirst();
        songCount = playlistCursor.getCount();
                
        setListAdapter(new SongsAdapter(getApplicationContext()));        
        getListView().setCacheColorHint(Color.TRANSPARENT);       
    }
    
    /**
     * Walks the shared cursor from row 0 to songCount-1 and copies each member's audio id into a
     * long array; a three-song playlist gives a three-element array. It leaves the cursor on the
     * last row, which is harmless because every reader repositions it first.
     */
    public static long[] getSongIds() {
        
        long[] songIds = new long[songCount];
        
        for(int i=0;i<songCount;i++) {
            playlistCursor.moveToPosition(i);
            int audioIdColumn = playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            int currentAudio = playlistCursor.getInt(audioIdColumn);
            songIds[i] = currentAudio;
        }
        
        return songIds;
    }
    
    /**
     * Opens the full player screen for the current playback.
     */
    class GoToPlayerClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			final Intent playerIntent = new Intent(v.getContext(), MusicPlayScreen.class);
	        startActivityForResult(playerIntent, 0);
		}
    }
    
    class SearchClickListener implements OnClickListener {
	 	 @Override
		 public void onClick(View v) {
			onSearchRequested();
	     }
	}
       
    class PlayAllClickListener implements OnClickListener {
    	long[] songIds;
    	Intent playIntent;
    	
    	@Override
		public void onClick(View v) {
    		// Reads the ids when the button is pressed rather than at creation, so they reflect
    		// the cursor as it is now.
    		songIds = getSongIds();
    		playIntent = new Intent(v.getContext(), MusicPlayScreen.class);
    		
    		// Every choice, including cancel at index 4, goes to queueTracks; only a result equal
    		// to "play" also opens the playback viewer.
    		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
            builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                	if(queueUtils.queueTracks(which, songIds)=="play")
                	{
                		queueUtils.openPlaybackViewer();
                	}
                }
            });
            builder.show();
	     }
	}
    
    public void showAllSongsMenu() {
        
        allSongIds = getSongIds();
        
        // This intent is not used by the menu; the player is opened through openPlaybackViewer
        // when queueTracks returns "play".
        playIntent = new Intent(getApplicationContext(), MusicPlayScreen.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setTitle(getString(R.string.add_all_songs));
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(queueUtils.queueTracks(which, allSongIds)=="play") 
                {
                    queueUtils.openPlaybackViewer();   
                }
            }
        });
        builder.show();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        playIntent = new Intent(v.getContext(), MusicPlayScreen.class);
        
        AppLog.debug("SongsForPlaylist", "starting service");
        
        int queueId = queueUtils.getQueueId();
        AppLog.error("SongsForPlaylist", "DEBUG FIX - queueid = " + queueId);
        AppLog.error("SongsForPlaylist", "DEBUG FIX - playlist_id = " + playlistId);
        // When the ids match there is no header row, so `position` is passed as-is to
        // playQueueItem before the player opens.
        if(queueId != playlistId)
        {
        	// Row 0 is the add-all row. For row 3, getItem(2) reads the third song, because the
        	// header shifted every song down by one.
        	if(position > 0) {
        		// getItem also loads currentSongId and currentSongTitle for this row
        		String filepath = (String)getListAdapter().getItem(position-1);
	    		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
	    	    builder.setTitle(currentSongTitle);
	    	    
	    		builder.setItems(menuItems, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	debugLog("DEBUG: Songid = "+currentSongId);
		            	// The id comes from the string stored by getItem and is parsed at click
		            	// time, then queued as a one-element array.
		            	long[] songIds = new long[] {Integer.parseInt(currentSongId)};
		            	if(queueUtils.queueTracks(which, songIds)=="play")
		            	{
		            		queueUtils.openPlaybackViewer();
		            	}
		            }
		        });
		        builder.create();
		        builder.show();
        	} else {
        		AppLog.error("SongsForPlaylist", "AAAAAAAAAAAAAAAAAAAA");
        		showAllSongsMenu();
        	}
        }
        else
        {
        	AppLog.error("SongsForPlaylist", "BBBBBBBBBBBBBBBBBBBBBBB");
        	// Without a header, the list position equals the queue index, so the player jumps to
        	// that item before the screen opens.
        	queueUtils.playQueueItem(position);
        	startActivityForResult(playIntent, 0);
        }               
    }

    /**
     * Refreshes the now-playing bar: onPreExecute re-finds the bar views on the UI thread,
     * doInBackground reads the artist, track and cover off it, and onPostExecute writes the
     * results back to the views.
     */
    private class NowPlayingTask extends AsyncTask<Void,Void,Bitmap> {
        private String nowPlayingArtistText = null;
        private String nowPlayingTrackText = null;
        private Bitmap nowPlayingBitmap = null;
    
        @Override
		protected Bitmap doInBackground(Void... params) {
    		return loadNowPlayingInfo(params);
        }

		@Override
        protected void onPostExecute(Bitmap result) {
			applyNowPlayingInfo(result);
        }

		@Override
        protected void onProgressUpdate(Void... progress) {
            onProgressNoop(progress);
        }

		protected Bitmap loadNowPlayingInfo(Void... params) {
    	
    		// Artist and track are kept in task fields so onPostExecute can read them; only the
    		// bitmap travels as the task result.
    		nowPlayingArtistText = Nowplayingbar.getArtist();
    		nowPlayingTrackText = Nowplayingbar.getTrack();
    		
    		if (nowPlayingBar == null ) {
    			nowPlayingBar = new Nowplayingbar();
    		}
            if (nowPlayingBar != null ) {
                nowPlayingBitmap = nowPlayingBar.getCoverBitmap(ContextHolder.getAppContext());
            }

            return nowPlayingBitmap;
		}

		protected void applyNowPlayingInfo(Bitmap coverBitmap) {
            // A value is applied only when it and its view are both present, so a missing artist,
            // track or cover leaves the bar's current content in place.
            if (nowPlayingArtistText != null && nowPlayingArtist != null) {
            	nowPlayingArtist.setText(nowPlayingArtistText);
            }
            if (nowPlayingTrackText != null && nowPlayingTrack != null) {
            	nowPlayingTrack.setText(nowPlayingTrackText);
            }

            if (coverBitmap != null && nowPlayingCover != null) {
            	nowPlayingCover.setImageBitmap(coverBitmap);
            }
            
            AppLog.info("SongsForPlaylist", "DONE ***** Updating Now Playing Bar.");
		}
		

		protected void onProgressNoop(Void... progress) {
		}
		
		@Override
		protected void onPreExecute() {
            AppLog.info("SongsForPlaylist","Updating Now Playing Bar...");
            // Views are looked up again before each run so the task writes to the views in the
            // current layout.
            nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
            nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
            nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
        }
    }
    
    public class SongsAdapter extends BaseAdapter {
        
        /**
         * Gets the shared ImageLoader only if the activity has none yet, so rebuilt adapters reuse
         * the same loader.
         */
        public SongsAdapter(Context c) {
            if(imageLoader == null)
            	imageLoader = DENONApplication.getImageLoader();
        }
        
        @Override
        public int getCount() {
            // The header adds one row to the cursor count: 5 songs give 6 rows.
            if(hasAllSongsHeader) {
                return songCount+1;
            }                
            
            return songCount;
        }
        
        @Override
        public Object getItem(int position) {
        	
            int dataColumn = playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DATA);
            playlistCursor.moveToPosition(position);
            String filepath = playlistCursor.getString(dataColumn);
	        
            int audioIdColumn = playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            currentSongId = playlistCursor.getString(audioIdColumn);
            debugLog("SongID just assigned = "+currentSongId);
            
            int titleColumn = playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.TITLE);
            currentSongTitle = playlistCursor.getString(titleColumn);
            
            return filepath;
        }
        
        @Override
        public long getItemId(int position) {
            // The row position is used as the id, since the adapter has no separate keys.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
        	View view = convertView;
            
            if (viewState==1) {                
            	 ViewHolder holder = null; 
                 
                 // A new row view is inflated only when there is none to recycle. Its child views
                 // are cached in a ViewHolder tag so recycled rows skip findViewById.
                 if (view == null) {
                     
                     LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                     view = vi.inflate(R.layout.musiclistitem, null);
                     
                     holder = new ViewHolder();
                     holder.titleView = (TextView) view.findViewById(R.id.firstLine);
                     holder.artistView = (TextView) view.findViewById(R.id.secondLine);
                     holder.coverView = (ImageView) view.findViewById(R.id.musicmainicon);
                     holder.tuneInIcon = (ImageView) view.findViewById(R.id.tuneinicon);
                     view.setTag(holder);                                         
                 } else {
                     holder = (ViewHolder) view.getTag();
                 }
                 
                 String artistName = "";
                 String songTitle = "";
                 String songPlaytime = "";
                 
                 int albumid = -1;
                 
                 // List position to cursor row: with the header, position 4 reads cursor row 3;
                 // without it they are equal.
                 int rowid = position;
                 
                 view.setBackgroundResource(R.drawable.list_selector);
                 
                 // The header row hides the artist line and cover and shows the enqueue icon with
                 // a header background.
                 if(position==0 && hasAllSongsHeader) {
                     
                	 songTitle = getString(R.string.add_all_songs);
                     
                     if(holder.artistView!=null) {
                         holder.artistView.setVisibility(View.GONE);
                     }
                     
                     holder.coverView.setVisibility(View.GONE);
                     holder.tuneInIcon.setVisibility(View.VISIBLE);
                     holder.tuneInIcon.setBackgroundResource(R.drawable.icon_enqueue);
                     
                     view.setBackgroundResource(R.drawable.row_header);
                     
                 } else {
                     
                	 if(hasAllSongsHeader) {
                         rowid--;
                     }
                     
                     view.setBackgroundResource(R.drawable.list_selector);
                     
                     // Visibility is reset on every song row because a recycled view may come from
                     // the header row, where the artist line and cover were hidden.
                     holder.artistView.setVisibility(View.VISIBLE);
                     holder.coverView.setVisibility(View.VISIBLE);
                     holder.tuneInIcon.setVisibility(View.GONE);
                     
                     try {
                    	 // A missing column or a bad move lands in the catch, leaving the artist
                    	 // empty and albumid at -1, so no cover is requested.
                    	 int albumidColumn = playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                		 int artistColumn = playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ARTIST);
                		 titleColumnIndex = playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.TITLE);
                    	 
                    	 playlistCursor.moveToPosition(rowid);
                     
	                     albumid = playlistCursor.getInt(albumidColumn);   	                 
	                	 artistName = playlistCursor.getString(artistColumn);
	                	 
	                	 final long playTime = 100;

	                	 songPlaytime = String.format("%d:%02d", 
	             		    TimeUnit.MILLISECONDS.toMinutes(playTime),
	             		    TimeUnit.MILLISECONDS.toSeconds(playTime) - 
	             		    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playTime))
                		 );
                	 } catch (Exception e) {
                		 AppLog.debug("SongsForPlaylist","No artist");
                		 artistName = "";
                	 }

                	 try 
                	 {
                		 // The title is read in its own try, so a row without artist data can
                		 // still show its title.
                		 playlistCursor.moveToPosition(rowid);
                		 songTitle = playlistCursor.getString(titleColumnIndex);
                	 } catch (Exception e) 
                	 {
                		 AppLog.debug("SongsForPlaylist","No title");
                	 }
                 }
                 
                 if(holder.titleView!=null) {
                     holder.titleView.setText(songTitle);
                 }                 
                 
                 if(holder.artistView!=null) {
                     holder.artistView.setText(artistName);
                 }
                 
                 // Album art is requested only when an album id was read; the loader fetches the
                 // album-art content URI built from that id and sets it on the cover view.
                 if(albumid!=-1) {
                     
                     debugLog("AlbumID = "+albumid);
                     debugLog("Title = "+songTitle);
                     
                	 try {
                		 
                		 String coverUri = "content://media/external/audio/albumart/" + albumid;

                		 
                		 imageLoader.displayImage(coverUri, holder.coverView);
                		                		 
                	 } catch (Exception e) {
                		 AppLog.error("SongsForPlaylist","Problem getting music coverart.: "+e);
                		 // If starting the load throws, the missing-cover drawable is shown
                		 // instead.
                		 holder.coverView.setImageResource(R.drawable.nowplaying_album_missing_cover);
                	 }                		 
                 }                 
            }
            
            return view;
        }
                
        /**
         * Holds a row's title, artist, cover and enqueue-icon views, stored as the row view's tag
         * for reuse.
         */
        class ViewHolder {
            TextView titleView;
            TextView artistView;
            ImageView coverView;
            ImageView tuneInIcon;
        }
    }
    
    // Debug logging is disabled.
    private void debugLog(String message) {
    }
}
