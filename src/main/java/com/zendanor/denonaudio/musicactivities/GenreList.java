/*
 * Shows the device's music genres as a list inside a tab group, with a now-playing bar, a search
 * dialog and a way into each genre's artists. onCreate builds the views and starts GenreLoadTask,
 * whose background scanGenres fills the shared genreResults list from MediaStore; showGenres then
 * hands that same list to GenreAdapter and wires item clicks. Two static fields carry the list's
 * scroll position across instances: onPause saves it, while onResume and the load restore it, and
 * onBackPressed resets it. NowPlayingUpdateTask refreshes the bar's artist, track and cover each
 * time onStart runs.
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
import android.text.Editable;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ResourcesHolder;
import com.zendanor.denonaudio.ThemedAlertDialogBuilder;
import com.zendanor.denonaudio.model.Bookmark;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.tabs.TabGroupActivity;
import com.zendanor.denonaudio.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GenreList extends ListActivity
{
	/**
	 * Index of the first visible row, saved in onPause. It is static, so a new instance of this
	 * screen reopens at the same scroll position until onBackPressed resets it to 0.
	 */
	static int savedFirstPosition = 0;
	/**
	 * Pixel offset of the first visible row's top edge, paired with savedFirstPosition for
	 * setSelectionFromTop.
	 */
	static int savedTopOffset = 0;
	EditText searchEditText;
	InputMethodManager inputMethodManager;
	
	Cursor albumCursor;
	ImageLoader imageLoader;
	MediaUtils albumArtResolver;
	ListView genreListView;
	private GenreAdapter genreAdapter;
	Nowplayingbar nowPlayingBar = new Nowplayingbar();
	
	ImageView nowPlayingCover;
	TextView nowPlayingArtist;
	TextView nowPlayingTrack;
	Button gotoPlayerButton;
	Button negativeButton;
	
	/**
	 * Filled by scanGenres on the background thread and then used as the adapter's backing list,
	 * so the adapter and the click handler read the same entries by position.
	 */
	private ArrayList<Bookmark> genreResults = new ArrayList<Bookmark>();
	
	/**
	 * Column indexes from the genre query. If the lookup throws, they keep their earlier values (0
	 * on first use).
	 */
	int nameColumnIndex;
	int idColumnIndex;
	int unusedIndex = 0;
	
	int pendingPosition = -1;
	/**
	 * Shared by scanGenres, which stores the current genre's distinct-artist count here, and by
	 * GenreAdapter.getView, which overwrites it for each row it draws.
	 */
	int artistCount = 0;
	
    /**
     * Only name and id are read from the genres table; the id is later used both as a path segment
     * and as an int.
     */
    static final String[] genreProjection = new String[] {
        MediaStore.Audio.Genres.NAME, 
        MediaStore.Audio.Genres._ID
    };

    public void refreshNowPlayingBar()
    {
    	startNowPlayingUpdate();
    }
    
    /**
     * Reads the artist and track names and the cover bitmap off the UI thread. onPreExecute looks
     * up the bar's views and onPostExecute applies the results to them.
     */
    private class NowPlayingUpdateTask extends AsyncTask<Void, Void, Bitmap> 
    {
        private String artistName = null;
        private String trackName = null;
        private Bitmap artwork = null;
        
        @Override
        protected Bitmap doInBackground(Void... params) 
        {
        	artistName = Nowplayingbar.getArtist();
        	trackName = Nowplayingbar.getTrack();
        	// nowPlayingBar is set in the field initializer, so this only re-creates it if
        	// something has cleared it.
        	if(nowPlayingBar == null) 
        	{
        		nowPlayingBar = new Nowplayingbar();
        	}
        	if(nowPlayingBar != null) 
        	{
        		artwork = nowPlayingBar.getCoverBitmap(ContextHolder.getAppContext());
        	}
            return artwork;
        }

        @Override
        protected void   onPostExecute(Bitmap artwork) 
        {
        	// Each value is applied only when both it and its view are non-null, so a missing
        	// value leaves the text or image the bar already shows.
        	if((artistName != null) && (nowPlayingArtist != null))
        	{
        		nowPlayingArtist.setText(artistName);
			}
			if((trackName != null) && (nowPlayingTrack != null)) 
			{
				nowPlayingTrack.setText(trackName);
			}
			if((artwork != null) && (nowPlayingCover != null))
			{
				nowPlayingCover.setImageBitmap(artwork);
			}
			AppLog.info("GenreList","DONE ***** Updating Now Playing Bar.");
        }

        @Override
        protected void   onProgressUpdate(Void... values) {}

        @Override
        protected void   onPreExecute() 
        {
        	AppLog.info("GenreList","Updating Now Playing Bar...");
    		// Views are looked up again on the UI thread before each run, so onPostExecute writes
    		// to the current layout's views.
    		nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
    		nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
    		nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
        }
    }
	
    private void startNowPlayingUpdate() 
    {
        new NowPlayingUpdateTask().execute();
    }
	
    @Override
    public void onStart() 
    {
        super.onStart();
        // The bar is attached before the refresh so the task reads state for this activity.
        nowPlayingBar.attach(this);
        refreshNowPlayingBar();
        RelativeLayout bar = (RelativeLayout) findViewById(R.id.thesongscoverbar);
        // The cover bar from the shared placeholder layout has no use on this screen, so it is
        // hidden.
        bar.setVisibility(View.GONE);
    	TextView navTitle = (TextView) findViewById(R.id.navigation);
		navTitle.setText(getString(R.string.genres));
    }
    
	@Override    
	protected void onPause() 
    {
        super.onPause();
        // Saves the scroll state as a row index plus the top child's pixel offset. If row 5 is
        // partly scrolled off by 20 px, this stores 5 and -20. With no children, the offset falls
        // back to 0.
        savedFirstPosition = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        savedTopOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        AppLog.info("GenreList","**** ONRESUME ****");
        // Restores the position saved in onPause. On a fresh instance these are the static values,
        // and showGenres applies them again once the adapter exists.
        getListView().setSelectionFromTop(savedFirstPosition, savedTopOffset);
    }
	
    @Override
    public boolean onSearchRequested() 
    {  
    	showSearchDialog();
    	return true;
	}
	
	public void launchSearch(String data)
	{
		// Wraps the text in % wildcards, so "rock" is sent as "%rock%", the form of a substring
		// pattern.
		String searchQuery = "%"+data+"%";
		Intent searchIntent = new Intent(getParent(), MusicSearchActivity.class);
	     	
		// Assumes this activity runs inside a TabGroupActivity; the search screen is opened as a
		// tab of that parent rather than with startActivity.
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		searchIntent.putExtra("searchtext",searchQuery);
		parentActivity.startTab("MusicSearchActivity", searchIntent);;
		
	}
	/**
	 * Looks up the input method service once and reuses it for the dialog's show and hide calls.
	 */
	private InputMethodManager getInputMethodManager() 
	{
	    if (inputMethodManager == null) 
	    {
	      inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    }
	    return inputMethodManager;
	}
	
	private void showSearchDialog()
	{
		// Created with the parent activity as its context, matching the dialog builder below,
		// because this screen is hosted inside a tab group.
		searchEditText = new EditText(getParent()) 
		{
		    @Override
		    public boolean   onKeyPreIme(int keyCode, KeyEvent event) 
		    {
		    	AppLog.info("GenreList","Returning SUPER - key--> "+keyCode + " ---  "+event);
		    		return super.onKeyPreIme(keyCode, event);
		    }
		};
		
		searchEditText.setMaxLines(1);
		searchEditText.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		boolean isLandscape = (ResourcesHolder.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		
		// Only pop up the soft keyboard automatically outside landscape
		if(!isLandscape)
		{
			debugLog("SHOW KEYBOARD!");
			searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{
			    public void onFocusChange(View v, boolean hasFocus) 
			    {
			        // Posting defers showSoftInput until the focus change has been handled, so the
			        // keyboard is requested for a view that already holds focus.
			        searchEditText.post(new java.lang.Runnable() 
			        {
			            public void run() 
			            {
			                getInputMethodManager().showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
			            }
			        });
			    }
			});
			searchEditText.requestFocus();
		}
		debugLog("SEARCH INPUT - 1");
		AlertDialog.Builder builder = new ThemedAlertDialogBuilder(getParent());
		builder.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
		builder.setCancelable(true);

        final AlertDialog dialog;

		builder.setView(searchEditText);
		builder.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						debugLog("SEARCH INPUT - 2");
						Editable editableText = searchEditText.getText();
						
						// Whitespace-only input closes the dialog without searching. For example,
						// "   " trims to length 0, while " jazz " is passed on untrimmed as " jazz
						// ".
						if(editableText.toString().trim().length() == 0)
						{
							debugLog("SEARCH INPUT - 3");
							getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
							dialog.cancel();
						}
						
						else
						{
							debugLog("SEARCH INPUT - 4");
						launchSearch(editableText.toString());
						getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
						dialog.cancel();
						}
					}
				}
				);
		builder.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						debugLog("SEARCH INPUT - 5");
						dialog.cancel();
					}
				}
				);
		
		// The buttons are fetched only after show(), since AlertDialog creates its button views
		// when it is shown.
		dialog = builder.create();
		dialog.show();
		
		final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Kept in a field so hideKeyboard can cancel an open dialog later by clicking this button.
		negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		searchEditText.setOnKeyListener(new View.OnKeyListener() 
		{
			@Override
			public boolean   onKey(View v, int keyCode, KeyEvent event) 
				{
					debugLog("SEARCH INPUT - 6");
					boolean handled = false;
						// Enter on key-down acts like pressing OK, so the keyboard's search action
						// runs the same empty check and launch. Other keys are left unhandled and
						// go through as normal typing.
						if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
						{
							positiveButton.performClick();
							handled = true;
						}
						else
						{
							debugLog("SEARCH INPUT - 7");
						}
					return handled;
				}
		});
       
	}
	/**
	 * On any configuration change, any open search dialog is cancelled and the keyboard is hidden,
	 * so neither carries over into the new layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
		{
			super.onConfigurationChanged(newConfig);
			
				hideKeyboard();    
		}
	
	/**
	 * Cancels the last search dialog through its stored negative button and then hides the soft
	 * keyboard for the search field. Either step is skipped if no dialog has been shown yet.
	 */
	private void hideKeyboard()
		{
			AppLog.info("GenreList", "HIDEKEYBOARD & EDITTEXT");
				if(negativeButton != null)
				{
					AppLog.info("GenreList", "NO BUTTON - click");
					negativeButton.performClick();
				}
				else
				{
					AppLog.info("GenreList", "NO BUTTON - NULL!");
				}
				if(searchEditText != null)
				{
					AppLog.info("GenreList", "KEYBOARD DISMISS");
					getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				}
				else
				{
					AppLog.info("GenreList", "KEYBOARD OR EDITTEXT NOT THERE!");
				}
		}
	@Override
	public void onBackPressed()
	{
		AppLog.error("GenreList","** ON BACK **");
		hideKeyboard();
		super.onBackPressed();
		// The reset comes after super.onBackPressed, so the next time this screen is opened it
		// starts at the top of the list.
		savedFirstPosition = 0;
		savedTopOffset = 0;
	}
	
	private void initViews()
	{
		ImageView bgImageView = (ImageView) findViewById(R.id.image); 

		// The header background depends on which of three names app_name matches. If none matches,
		// the layout's own background stays.
		if(getString(R.string.app_name).equals(getString(R.string.audio)))
		{
			bgImageView.setBackgroundResource(R.drawable.actionbar_background_mm);
		}
		
		else if(getString(R.string.app_name).equals(getString(R.string.travel)))
		{
			bgImageView.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
		}
		else if(getString(R.string.app_name).equals(getString(R.string.club)))
		{
			bgImageView.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
		}
		nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
		nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
		nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
		gotoPlayerButton = (Button) findViewById(R.id.gotoplayer_button);
		
		findViewById(R.id.gotoplayer_button).setOnClickListener(new NowPlayingClickListener());
		findViewById(R.id.search_button).setOnClickListener(new SearchClickListener());
		// Must be set before GenreLoadTask finishes, since showGenres uses this view.
		genreListView = (ListView) findViewById(android.R.id.list);
	}
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listplaceholder);
        AppLog.debug("GenreList", "ON CREATE");
        
        albumArtResolver = DENONApplication.getMediaUtils();
        imageLoader = DENONApplication.getImageLoader();
        
		initViews();
		
		// initViews runs first so that showGenres finds the list view when the scan finishes. The
		// application context is used for the adapter.
		new GenreLoadTask(ContextHolder.getAppContext()).execute((Void) null);
    }
    
    private class GenreLoadTask extends AsyncTask<Void, Void, ArrayList<Bookmark>>
    {
    	private Context context;
    	
    	public GenreLoadTask(Context context)
    	{
    		this.context = context;
    	}
    	
		protected  void   onPreExecute()
	    {
	    }
		
		@Override
		protected ArrayList<Bookmark>   doInBackground(Void... params)
	    {
	    	return loadGenres(params);
	    }
		@Override
		protected void   onPostExecute(ArrayList<Bookmark> result)
	    {
			showGenres(result);
	    }
		
		protected ArrayList<Bookmark>   loadGenres(Void...params)
		{
			return scanGenres();
		}
		
	    protected void   showGenres(ArrayList<Bookmark> result)
	    {
	    	debugLog("RESULT: "+result);
	    	debugLog("Is result = null? --- "+(result==null));
	    	// The list passed in is always genreResults, as returned by scanGenres.
	    	debugLog("result size = "+result.size());
        	// With no genres, a placeholder "No Genres" row is shown and no click listener is
        	// attached, so the row does nothing when tapped.
        	if(result.size() <= 0)
        	{
        		// result is the same list as genreResults, so the placeholder shows up in the adapter
        		Bookmark noResults = new Bookmark();
        		noResults.setTitle("No Genres");
        		genreResults.add(noResults);
        		
        		genreAdapter = new GenreAdapter(context, R.layout.musiclistitem, result);
    	        genreListView.setCacheColorHint(Color.TRANSPARENT);
    	        genreListView.setAdapter(genreAdapter);
        	}
        	else
        	{
        		genreAdapter = new GenreAdapter(context, R.layout.musiclistitem, result);
    	        genreListView.setCacheColorHint(Color.TRANSPARENT);
    	        genreListView.setAdapter(genreAdapter);
    	        // Reapplies the saved scroll position now that rows exist; the restore in onResume
    	        // may have run against an empty list.
    	        genreListView.setSelectionFromTop(savedFirstPosition,savedTopOffset);
    	        
    	        genreListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    			{
    					@Override
    					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    					{
    						debugLog("CLICK!");
    						// The position indexes genreResults directly, which lines up because
    						// that list is the adapter's backing list.
    						String selectedGenreName= genreResults.get(position).getTitle();
    						// The genre's MediaStore id, kept in the Bookmark's id field, is
    						// what the next screen receives as "genreid".
    						int selectedGenreId = genreResults.get(position).getId();
    						Intent genreIntent = new Intent(getParent(), ArtistForGenreListActivity.class);
    						genreIntent.putExtra("genreid", selectedGenreId);
    						genreIntent.putExtra("selectedgenre", selectedGenreName);

	 						TabGroupActivity parentActivity = (TabGroupActivity)getParent();
	 						parentActivity.startTab("ArtistForGenreListActivity", genreIntent);

    					}
    			});
        	}
	    }
    }
    /**
     * Runs on the background thread. It clears genreResults, lists genres by name without regard
     * to case, runs one member query per genre to count artists and find a cover, and keeps only
     * genres with at least one artist.
     */
    public ArrayList<Bookmark> scanGenres()
    {
    	AppLog.info("GenreList","WE ARE SCANNING GENRES!");
    	genreResults.clear();
  
	    Cursor genres = ContextHolder.getAppContext().getContentResolver().query(
	            	MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, 
		            genreProjection, 
		            null, 
		            null,  
		            MediaStore.Audio.Genres.NAME + " COLLATE NOCASE ASC");
            try{
                nameColumnIndex = genres.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
                idColumnIndex = genres.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
            }
            catch (Exception e)
            {
            	AppLog.debug("GenreListActivity", "bad query");
            }  
            artistCount = 0;
            while (genres.moveToNext()) 
            {
            	Uri anImageURIPath = null;
                String genreName = genres.getString(nameColumnIndex);
        		// The id is read as a string to build the genre's members URI and again as an int
        		// to store in the Bookmark.
        		String genreId = genres.getString(idColumnIndex);
        		
       			
        		int genreIdInt = genres.getInt(idColumnIndex);
        		
        		long album_id = 0;
        	  
        	    String[] memberProjection = new String[] { MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID };

        	    // The selection closes the provider's WHERE clause early to group the members by artist
        	    String selectArtist =  "1) GROUP BY (" + MediaStore.Audio.Media.ARTIST_ID;
			   	Uri genreBaseUri = Uri.withAppendedPath(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreId);
    		  	Uri genreUri = Uri.withAppendedPath(genreBaseUri, MediaStore.Audio.Genres.Members.CONTENT_DIRECTORY);
        		albumCursor = ContextHolder.getAppContext().getContentResolver().query(genreUri, memberProjection, 
            			selectArtist, null, null);
              		// Because the members are grouped by artist id, each row is one artist, so the
              		// count is the number of distinct artists in the genre. For example, five
              		// tracks by two artists give 2.
              		artistCount = albumCursor.getCount();
        		 
                 if(albumCursor.moveToFirst())
                 {
                	 boolean haveImage = false;
                	 // Walks the artist rows until an album with artwork is found or the rows run
                	 // out. anImageURIPath ends as the first non-null artwork URI, or null if none
                	 // of the rows had one.
                	 do
                	 {
                		 int albumIdIndex = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                		 album_id = albumCursor.getInt(albumIdIndex);
                		 debugLog("album_ID =============== "+album_id);
                		 anImageURIPath = albumArtResolver.getArtworkUri(album_id);
                		 if(anImageURIPath != null)
                		 {
                			 haveImage = true;
                		 }
                		 debugLog("have a cover?..." + haveImage);
                	 }
                	 while(albumCursor.isClosed() != true && albumCursor.moveToNext() && haveImage == false);
                 }
                 else
                 {
                	 anImageURIPath = null;
                 }
                 albumCursor.close();        		
        		// Genres with no member rows are dropped, which is why a non-empty genres table
        		// can still lead to the "No Genres" placeholder.
        		if(artistCount > 0)
        		{
        			Bookmark genre = new Bookmark();
        			genre.setTitle(genreName);
        			genre.setCount(artistCount);
        			genre.setId(genreIdInt);
        			genre.setUri(anImageURIPath);
        			debugLog("Setting ++ Genrelist: "+genreName+" -- with count: "+artistCount+" -- ID: "+genreIdInt);
        			debugLog("Setting ++ Genrelist Art URI: "+anImageURIPath);
        			
        			genreResults.add(genre);
        		}
            }
            debugLog("Returning genrelistArray");
            genres.close();

        return genreResults;

    }
    
    /**
     * Discards its argument, so the debugLog calls in this class produce no output.
     */
    private void debugLog(String s)
    {
    }
    
    /**
     * Binds Bookmark genres to rows of the musiclistitem layout, with row ids equal to positions.
     */
    public class GenreAdapter extends ArrayAdapter 
    {	
    	private ArrayList<Bookmark> genres; 
    	class ViewHolder
    	{
    		TextView titleView;
    		TextView subtitleView;
    		ImageView iconView;
    	}
	      /**
	       * Returns the Bookmark at the position, the same entry getGenreItem returns.
	       */
	      @Override
		public Object getItem(int position)
	      {
			return getGenreItem(position);
	      }
	      
	      public GenreAdapter(Context context, int textViewResourceId, ArrayList<Bookmark> objects)
	      {
	    	  
	    	  super(context, textViewResourceId, objects);
	    	  debugLog("In the adapter");
	          genres = objects;
	      }
	      
	      public Bookmark getGenreItem(int position) 
	      {
	          return genres.get(position);
	      }
	      
	      public long   getItemId(int position)
	      {
	          return position;
	      }
	    
	    
	      public View getView(int position, View convertView, ViewGroup parent) 
	      {
			View v = null;
	    	  
			ViewHolder holder = null;
			
	          debugLog("1");
       	  
	          // Reuses a recycled row and its cached ViewHolder when one is offered, and inflates
	          // a new row and holder only when it is not.
	          if(convertView == null) 
	          {
	              LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	              v = vi.inflate(R.layout.musiclistitem, null);
	              
	              holder = new ViewHolder();
	              holder.titleView = (TextView) v.findViewById(R.id.firstLine);
	              holder.subtitleView = (TextView) v.findViewById(R.id.secondLine);
	              holder.iconView = (ImageView) v.findViewById(R.id.musicmainicon);
	              v.setTag(holder);
	          }
	          else
	          {
	        	  v = convertView;
	        	  holder = (ViewHolder) v.getTag();
	          }
	          
	          v.setBackgroundResource(R.drawable.list_selector);
	          pendingPosition = -1;
	          artistCount = 0;

		      Bookmark genre = genres.get(position);
		      if(genre!=null)
		      {
		    	  // A positive count marks a real genre. Otherwise the row is treated as the "No
		    	  // Genres" placeholder: the title is set and the subtitle and icon are hidden.
		    	  if(genre.getCount() > 0)
		    	  {
			          if(holder.titleView != null)
			          {
			        	  holder.titleView.setVisibility(View.VISIBLE);
			        	  holder.titleView.setText(genre.getTitle());
			          }
			          artistCount = genre.getCount();
			          if(holder.subtitleView != null)
			          {
			        	  holder.subtitleView.setVisibility(View.VISIBLE);
			        	  // Chooses the plural label above one artist, so a count of 3 shows "3 "
			        	  // plus the artists string and a count of 1 shows "1 " plus the artist
			        	  // string.
			        	  if (artistCount > 1)
			        	  {
			        		  holder.subtitleView.setText(Integer.toString(artistCount) + " " + getString(R.string.artists));
			        	  }
			        	  else
			        	  {
			        		  holder.subtitleView.setText(Integer.toString(artistCount) + " " + getString(R.string.artist));
			        	  }
			          }
			          if(holder.iconView != null)
			          {
	
			        	  holder.iconView.setVisibility(View.VISIBLE);
			        	  Uri artwork = genre.getUri();
			        	  if(artwork != null)
			        	  {
			        		  String finalurl = artwork.toString();
			        		  debugLog("Artwork = "+finalurl);
			        		  // Artwork is loaded by URI string through the shared image loader;
			        		  // genres without a URI get the missing-cover drawable.
			        		  imageLoader.displayImage(finalurl, holder.iconView);
			        	  }
			        	  else
			        	  {
			        		  holder.iconView.setImageResource(R.drawable.nowplaying_album_missing_cover);
			        	  }
			          }
			          debugLog("We are showing genre: "+genre.getTitle());
			          debugLog("Genre has this many artists: "+genre.getCount());
		    	  }
		    	  else
		    	  {
			          AppLog.error("GenreList","DEBUG: No genres!");
			          if(holder.titleView != null)
			          {
			        	  holder.titleView.setText("No Genres");
			          }
			          if(holder.subtitleView != null)
			          {
			        	  holder.subtitleView.setVisibility(View.GONE);
			          }
			          if(holder.iconView != null)
			          {
			        	  holder.iconView.setVisibility(View.GONE);
			          }
		    	  }
		      }
		      else
		      {
		    	  debugLog("Genre found, but artist count was 0! We are not going to show this in the list.");
		      } 
		      return v;
	     }
    }
	/**
	 * Routes the header search button through onSearchRequested, so the button and the system
	 * search key open the same dialog.
	 */
	class SearchClickListener implements View.OnClickListener 
	{
		public void onClick(View v) 
		{
			onSearchRequested();
		}
	}	
	/**
	 * Opens the full player screen from the now-playing bar's button, using request code 0.
	 */
	class NowPlayingClickListener implements View.OnClickListener 
	{
		public void onClick(View v) 
		{
			
			Intent i = new Intent(v.getContext(),MusicPlayScreen.class);
			startActivityForResult(i,0);
		}
	}
}
