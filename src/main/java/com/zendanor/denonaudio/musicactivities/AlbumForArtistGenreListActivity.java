/*
 * Shows the albums one artist has within one genre as a list, headed by an "All songs" row, and
 * opens the matching songs screen inside the parent tab group when a row is tapped. onCreate
 * queries the genre's member tracks once, grouped by album id, and keeps that cursor for the
 * adapter and the click handler until onDestroy closes it. The adapter also runs one more query
 * for each album row it binds, to get that album's song count. Scroll position is stored in static
 * fields in onPause, restored in onResume and cleared on back. A search dialog passes
 * wildcard-wrapped text to the music search screen, and each onStart starts an AsyncTask that
 * refreshes the now-playing bar.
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
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumForArtistGenreListActivity extends ListActivity {
    /**
     * These are static, so every instance of this screen shares them: onPause writes them,
     * onResume restores from them and onBackPressed sets them back to zero.
     */
    static int savedPosition = 0;
	static int savedOffset = 0;
	/**
	 * Counts album rows only and is zero when the query failed; the adapter's getCount adds one
	 * for the leading row.
	 */
	int rowCount;
	ImageLoader imageLoader;
	Cursor albumCursor;
	/**
	 * Resolved once in onCreate from the grouped album cursor, then used by the adapter and by
	 * onListItemClick.
	 */
	int albumColumn, albumIdColumn;
	Nowplayingbar nowPlayingBar;
	String artistId, selectedArtist;
	TextView nowPlayingArtist, nowPlayingTrack;
	ImageView nowPlayingCover;
	Button goToPlayerButton, cancelButton;
	String savedQuery = null;
	EditText searchInput;
	InputMethodManager inputMethodManager;
	int selectedIndex = -1;
	/**
	 * Only the now-playing bar is reloaded; the album list is not queried again.
	 */
	public void refresh() {
        updateNowPlayingBar();
    }
	
	public AlbumForArtistGenreListActivity() {
		// Created here so the bar already exists when onStart calls attach.
		nowPlayingBar = new Nowplayingbar();
	} 

    private void updateNowPlayingBar(){
        // Each call starts a new AsyncTask, because an AsyncTask instance can be executed only
        // once.
        new NowPlayingTask().execute();
    }
    
	@Override
	public void onStart() {
		super.onStart();
		nowPlayingBar.attach(this);
		refresh();
		
		((TextView) findViewById(R.id.navigation)).setText(this.selectedArtist);
		findViewById(R.id.thesongscoverbar).setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stores both the first visible row and its pixel offset. For example, row 12 scrolled 40
		// px past the top gives position 12 and offset -40, and onResume scrolls back to exactly
		// that spot.
		savedPosition = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// With no child views, for example an empty list, the offset falls back to 0.
		savedOffset = (v == null) ? 0 : v.getTop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Close the album cursor
		if(this.albumCursor != null) {
			// After this the adapter must not read the cursor again.
			this.albumCursor.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.info("AlbumForArtistGenreList", "**** ONRESUME ****");
		this.getListView().setSelectionFromTop(savedPosition, savedOffset);
	}

	@Override
	public boolean onSearchRequested() {
		showSearchDialog();
		return true;
	}
	
	/**
	 * Wraps the text in SQL LIKE wildcards so it matches anywhere in a value. For example, "rock"
	 * becomes "%rock%". The parent activity must be a TabGroupActivity, or the cast below fails.
	 */
	public void startSearch(String query) {
		String WILDCARD = "%";
		query = WILDCARD + query + WILDCARD;	
	
		Intent intent = new Intent(getParent(), MusicSearchActivity.class);        
        TabGroupActivity parentActivity = (TabGroupActivity)getParent();
        intent.putExtra("searchtext", query);
        parentActivity.startTab("MusicSearchActivity", intent);			
	}
	
	private InputMethodManager getInputMethodManager() {
		// The service is looked up on first use and then cached in the field.
		if(this.inputMethodManager == null) {
			this.inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		}		
		return this.inputMethodManager;
	}
	
	private void showSearchDialog() {
		// Built with the parent's context, the same one the dialog is built with. The override
		// only logs and passes the key on to the default handling.
		this.searchInput = new EditText(getParent()) {
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				AppLog.info("AlbumForArtistGenreList", "Returning SUPER - key--> " + keyCode + " ---  " + event);
				return super.onKeyPreIme(keyCode, event);
			}				
		};
		this.searchInput.setMaxLines(1);
		this.searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		this.searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		final Configuration config = ResourcesHolder.getResources().getConfiguration();
		boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The keyboard is opened automatically only in portrait; in landscape the field is shown
		// without forcing it.
		if(!isLandscape) {
			logStep("SHOW KEYBOARD!");
			this.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// showSoftInput is posted to the view's queue, so it runs after the focus
					// change has finished being handled.
					searchInput.post(new Runnable(){
						@Override
						public void run(){
							getInputMethodManager().showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}
			});
			this.searchInput.requestFocus();
		}
		
		logStep("SEARCH INPUT - 1");
		AlertDialog.Builder alert = new ThemedAlertDialogBuilder(getParent());
		alert.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
		alert.setCancelable(true);
		alert.setView(this.searchInput);
		alert.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				logStep("SEARCH INPUT - 2");
				Editable searchText = searchInput.getText();
				// Text that is empty or only whitespace just closes the dialog and starts no
				// search.
				if(searchText.toString().trim().length() == 0) {
					logStep("SEARCH INPUT - 3");
					getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					dialog.cancel();
				} else {
					logStep("SEARCH INPUT - 4");
					startSearch(searchText.toString());
					getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					dialog.cancel();
				}
			}
		});
		alert.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				logStep("SEARCH INPUT - 5");
				dialog.cancel();
			}
		});
		
		final AlertDialog searchDialog = alert.create();
		searchDialog.show();
		// The dialog buttons can only be looked up after show(), so this must stay after
		// searchDialog.show().
		final Button positiveButton = searchDialog.getButton(DialogInterface.BUTTON_POSITIVE);		
		// Kept in a field so hideKeyboard can dismiss the dialog on rotation or on back.
		cancelButton = searchDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		
		this.searchInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				logStep("SEARCH INPUT - 6");
				// Only Enter on key-down is sent to the OK button, so it follows the same path as
				// tapping OK. All other keys return false and get their normal handling.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					positiveButton.performClick();
					return true;
				}
				logStep("SEARCH INPUT - 7");
				return false;
			}
		});
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On rotation the open search dialog and the keyboard are dismissed.
		hideKeyboard();	
	}
	
	private void hideKeyboard() {
		AppLog.info("AlbumForArtistGenreList", "HIDEKEYBOARD & EDITTEXT");
		// Both fields stay null until showSearchDialog has run once, so before that only the log
		// lines run.
		if(cancelButton != null) {
			AppLog.info("AlbumForArtistGenreList", "NO BUTTON - click");
			cancelButton.performClick();
		} else {
			AppLog.info("AlbumForArtistGenreList", "NO BUTTON - NULL!");
		}
		if(searchInput != null){
			AppLog.info("AlbumForArtistGenreList", "KEYBOARD DISMISS");
			getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);					
		}  else {
			AppLog.info("AlbumForArtistGenreList", "KEYBOARD OR EDITTEXT NOT THERE!");
		}
	}	
	
	@Override
	public void onBackPressed() {
		AppLog.error("AlbumForArtistGenreList", "** ON BACK **");
		// Runs before super so the dialog and keyboard are gone before the screen leaves.
		hideKeyboard();
	    super.onBackPressed();       
		
		//reset position for next query
	    AlbumForArtistGenreListActivity.savedPosition = 0;
	    AlbumForArtistGenreListActivity.savedOffset = 0;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.listplaceholder);
		ImageView logoBackgroundImageView =(ImageView)findViewById(R.id.image);
		// The header background is picked by comparing the app name with three strings; if none
		// matches, the layout's default stays.
		if (ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.audio))){
				logoBackgroundImageView.setBackgroundResource(R.drawable.actionbar_background_mm);
			} else if (ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.travel))){
				logoBackgroundImageView.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
			} else if (ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.club))){
				logoBackgroundImageView.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
			}
		    nowPlayingCover = (ImageView) this.findViewById(R.id.nowplayingbar_cover);
		    nowPlayingArtist = (TextView) this.findViewById(R.id.nowplaying_artist);
		    nowPlayingTrack = (TextView) this.findViewById(R.id.nowplaying_track);
		    goToPlayerButton = (Button) this.findViewById(R.id.gotoplayer_button);
		    goToPlayerButton.setOnClickListener(new PlayerButtonListener());
		    ImageButton searchButton = (ImageButton) this.findViewById(R.id.search_button);
			searchButton.setOnClickListener(new SearchButtonListener());
		
		// The intent must carry extras, or getExtras() returns null and this line throws. A
		// missing int key reads as 0.
		int genreId = this.getIntent().getExtras().getInt("genreid");
		int idIntentExtra = this.getIntent().getExtras().getInt("artistid");
        this.selectedArtist = this.getIntent().getExtras().getString("selectedartist");

		String genreIdString = Integer.toString(genreId);
		this.artistId = Integer.toString(idIntentExtra);
	    // Builds the genre's members URI, that is the genres content URI followed by
	    // /<genreId>/members.
	    Uri genreUri = Uri.withAppendedPath(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreIdString);
	    Uri genrePlayables = Uri.withAppendedPath(genreUri, "members");
	    
	    String[] projection = {
	    	MediaStore.Audio.Media.ALBUM,
	    	MediaStore.Audio.Media.ALBUM_ID,
	    	MediaStore.Audio.Media.ARTIST_ID
	    };
	   	// query.
		try {
			CursorLoader loader = new CursorLoader(
				ContextHolder.getAppContext(), 
				genrePlayables,
				projection, 
				MediaStore.Audio.Media.ARTIST_ID + " = " + this.artistId + ") GROUP BY (" + MediaStore.Audio.Media.ALBUM_ID,
				null, 
				null);
		
			// Calling loadInBackground directly runs the query on the current thread, before the
			// adapter is created.
			this.albumCursor = loader.loadInBackground();
			
			//get the column indexes
			this.albumColumn = this.albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
			this.albumIdColumn = this.albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
		} catch(Exception e){
			// If the query throws, albumCursor can stay null, and the row count below then becomes
			// zero.
			AppLog.debug("AlbumForArtistGenreList", "bad query");
		}

		// Only the album rows are counted here (none when the query failed); the adapter adds the
		// leading "All songs" row on top of this count.
		this.rowCount = (this.albumCursor == null) ? 0 : this.albumCursor.getCount();

		//Set the adapter
		AlbumListAdapter adapter = new AlbumListAdapter(this.getApplicationContext());
		this.setListAdapter(adapter);
		// A transparent cache colour hint keeps rows from being painted with a solid colour while
		// the list scrolls.
		this.getListView().setCacheColorHint(Color.TRANSPARENT);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// List row 0 is "All songs"; list row n maps to cursor row n - 1.
		if (position > 0){
			// getItem takes a cursor index, not a list position, so the leading row is subtracted
			// here.
			String albumIdString = (String) this.getListAdapter().getItem(position - 1);
		
			albumCursor.moveToPosition(position - 1);
			String selectedAlbum = this.albumCursor.getString(this.albumColumn);
			int selectedAlbumId = Integer.parseInt(albumIdString);
        	
			Intent i = new Intent(this.getParent(), SongsForAlbumListActivity.class);
        	i.putExtra("albumid", selectedAlbumId);
        	i.putExtra("selectedartist", this.selectedArtist);
        	i.putExtra("selectedalbum", selectedAlbum);
        	TabGroupActivity parentActivity = (TabGroupActivity)this.getParent();
        	parentActivity.startTab("SongsForAlbumListActivity", i);
		} else {
			Intent i = new Intent(this.getParent(), SongsForArtistListActivity.class);
        	i.putExtra("selectedartist", this.selectedArtist);
        	// artistId was made from an int in onCreate, so parsing it always gives that int back.
        	i.putExtra("selectedartistid", Integer.parseInt(this.artistId));
        	TabGroupActivity parentActivity = (TabGroupActivity)this.getParent();
        	parentActivity.startTab("SongsForArtistListActivity", i);
		}
	}
	
	// Step logging is switched off.
	private void logStep(String message) {
	}
	
	class SearchButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			// Goes through onSearchRequested, so the button and the device search key open the
			// same dialog.
			onSearchRequested();
		}
	}

	class PlayerButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent newActivity = new Intent(v.getContext(), MusicPlayScreen.class);
			// Opens the full player screen with request code 0.
			AlbumForArtistGenreListActivity.this.startActivityForResult(newActivity, 0);
		}
	}
	
	/**
	 * onPreExecute looks up the bar's views again on the UI thread. doInBackground reads the
	 * artist, the track and the cover bitmap off the UI thread. onPostExecute writes them to the
	 * views on the UI thread.
	 */
	private class NowPlayingTask extends AsyncTask<Void, Void, Bitmap>
	{
	    private String artistText = null;
	    private String trackText = null;
	    private Bitmap coverBitmap = null;
	    @Override
	    protected Bitmap doInBackground(Void... params) {
	        return loadCover(params);
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	        updateViews(result);
	    }

	    @Override
	    protected void onProgressUpdate(Void... values) {
	        onProgress(values);        
	    }

	    @Override
	    protected void onPreExecute() {
	        AppLog.info("AlbumForArtistGenreList", "Updating Now Playing Bar...");
	        nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
	        nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
	        nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
	    }
	    
	    protected Bitmap loadCover(Void... values) {
	        this.artistText = Nowplayingbar.getArtist();
	        this.trackText = Nowplayingbar.getTrack();
	        
	        // Recreates the bar if the field is null; getCoverBitmap is then always called.
	        if (nowPlayingBar == null){
	            nowPlayingBar = new Nowplayingbar();
	        }

	        if (nowPlayingBar != null){
	            this.coverBitmap = nowPlayingBar.getCoverBitmap(ContextHolder.getAppContext());
	        }
	        return this.coverBitmap;
	    }
	    
	    protected void onProgress(Void... values) {
	    }
	    
	    /**
	     * Only non-null values are written, so a missing artist, track or cover leaves the view's
	     * previous content in place.
	     */
	    protected void updateViews(Bitmap result) {    
	        if(this.artistText != null){
	            if (nowPlayingArtist != null){
	                nowPlayingArtist.setText(this.artistText);
	            }
	        }
	        if(this.trackText != null){
	            if (nowPlayingTrack != null){
	                nowPlayingTrack.setText(this.trackText);
	            }
	        }
	        if(result != null){
	            if (nowPlayingCover != null){
	                nowPlayingCover.setImageBitmap(result);
	            }
	        }
	        AppLog.info("AlbumForArtistGenreList","DONE ***** Updating Now Playing Bar.");
	    }
	}
	
	/**
	 * With rowCount albums, the adapter shows rowCount + 1 rows: row 0 is "All songs", and rows
	 * 1..rowCount show cursor rows 0..rowCount-1.
	 */
	public class AlbumListAdapter extends BaseAdapter {

		public AlbumListAdapter(Context c) {
			// The image loader comes from the application once and is stored on the activity for
			// getView to use.
			if (AlbumForArtistGenreListActivity.this.imageLoader == null){
    			AlbumForArtistGenreListActivity.this.imageLoader=DENONApplication.getImageLoader();
    		}
		}

		@Override
		public int getCount() {
			//the +1 is to offset the artist row
			return rowCount + 1;
		}

		@Override
		public Object getItem(int position) {
			
			// Here position is a cursor index. Callers pass the list position minus one.
			albumCursor.moveToPosition(position);
			
			//return the album id String
	        return albumCursor.getString(albumIdColumn);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder {  
		     TextView title;
		     TextView subtitle;
		     ImageView icon;
		}  

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder; //cached holder
		    // Views from the list are reused, so the holder is created only for a newly inflated
		    // row and otherwise read back from its tag.
		    if (convertView == null) {  // if it's not recycled, initialize some attributes  
		        LayoutInflater inflater = (LayoutInflater) AlbumForArtistGenreListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		        convertView= inflater.inflate(R.layout.musiclistitem, null);
		        viewHolder = new ViewHolder();
		        //cache the View objects (speed)
		        viewHolder.title = (TextView) convertView.findViewById(R.id.firstLine);  
		        viewHolder.subtitle = (TextView) convertView.findViewById(R.id.secondLine); 
		        viewHolder.icon = (ImageView) convertView.findViewById(R.id.musicmainicon);
		        convertView.setTag(viewHolder);
		    }
		    else {  
		        viewHolder = (ViewHolder) convertView.getTag();  
		    } 
		    
			convertView.setBackgroundResource(R.drawable.list_selector);
		    
			String name = null;
			int songCount = 0;
			int albumId = -1;
			
			// Row 0 hides the icon and the subtitle. Album rows make both visible again, because a
			// reused view may come from row 0.
			if (position == 0){
				name = getString(R.string.all_songs);
				viewHolder.icon.setVisibility(View.GONE);
				if (viewHolder.subtitle != null){
					viewHolder.subtitle.setVisibility(View.GONE);
				}
			}else{
				// Moves from the list position to the cursor index.
				position--;
				viewHolder.icon.setVisibility(View.VISIBLE);
				viewHolder.title.setVisibility(View.VISIBLE);
				viewHolder.subtitle.setVisibility(View.VISIBLE);
				try {
		        	albumCursor.moveToPosition(position);
		            name = albumCursor.getString(albumColumn);
		            albumId =  albumCursor.getInt(albumIdColumn);

		    		// query.
		    		CursorLoader loader = new CursorLoader(
		    			ContextHolder.getAppContext(), 
		    			MediaStore.Audio.Artists.Albums.getContentUri("external", Integer.parseInt(artistId)),
		    			new String[] { BaseColumns._ID, 
		    					MediaStore.Audio.Artists.Albums.ALBUM, 
		    					MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS }, 
		    			BaseColumns._ID + " = ?",
		    			new String[] { Integer.toString(albumId) }, 
		    			null);
		    		Cursor artistAlbumCursor = loader.loadInBackground();
		    		int songCountColumn = artistAlbumCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS);
		    		// The song count is read from the artist's row of this album.
		    		artistAlbumCursor.moveToFirst();
		            // If the cursor has no row, this read throws and the catch below handles the
		            // row.
		            songCount = artistAlbumCursor.getInt(songCountColumn);
		            artistAlbumCursor.close();
		        } catch (Exception e)
                {
		            // On any failure in this block, the row shows the unknown-album text and
		            // songCount 0, which leaves the subtitle empty.
		            name = getString(R.string.unknown_album);
		            String songCountString = getString(R.string.unknown_artist);
		            AppLog.debug("AlbumForArtistGenreList", "No artist");
		            songCount = 0;
                }
			}
		    if (viewHolder.title != null){
		    	viewHolder.title.setText(name);
		    }
		    if (viewHolder.subtitle != null){
		    	// A count of 0 gives an empty subtitle, 1 gives "1 " plus the singular string, and
		    	// 12 gives "12 " plus the plural string.
		    	if (songCount == 0){
		    		viewHolder.subtitle.setText("");
		    	}
		    	if (songCount == 1){
		    		viewHolder.subtitle.setText(Integer.toString(songCount) + " " + getString(R.string.song));
		    	}
		    	if (songCount > 1){
		    		viewHolder.subtitle.setText(Integer.toString(songCount) + " " + getString(R.string.songs));
		    	}
		    }
		    
		    // Row 0 keeps albumId at -1, so no cover art is requested for it.
		    if (albumId != -1){
		    	try {
			    	String albumArtUri = Uri.parse("content://media/external/audio/albumart").toString() + '/' + albumId;
		    		AlbumForArtistGenreListActivity.this.imageLoader.displayImage(albumArtUri,viewHolder.icon);
		        } catch (Exception e) {
		            AppLog.error("AlbumForArtistGenreList", "Problem getting music coverart.");
		    	   	// If displayImage throws, the missing-cover drawable is shown instead.
		    	   	viewHolder.icon.setImageResource(R.drawable.nowplaying_album_missing_cover);
		        }
		    }
	    	return convertView;	
		}	
	}
}
