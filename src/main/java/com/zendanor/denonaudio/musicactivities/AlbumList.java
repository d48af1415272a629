/*
 * Shows the device's albums from the media store in a list inside a tab host, and opens per-album
 * song lists, an all-songs list, a search screen and the player. A CursorLoader queries the
 * albums; when it finishes, column indexes are cached and the cursor is swapped into
 * AlbumCursorAdapter, whose bindView reads those indexes for each row. The list's scroll position
 * lives in static fields, so it survives across instances: it is saved on pause, restored on
 * resume and after each load, and reset on back. Navigation goes through the parent
 * TabGroupActivity, so this activity must run as a child of one.
 */
package com.zendanor.denonaudio.musicactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class AlbumList extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The _ID column is required as well as the two shown columns, because a CursorAdapter needs
     * an _id column and supplies it as the row id passed to item clicks.
     */
    static final String[] PROJECTION = new String[]{
        MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
        MediaStore.Audio.Albums._ID
    };

    private AlbumCursorAdapter adapter;
    ListView listView;

    Button negativeButton;

    /**
     * Column positions in the current cursor, set in setAlbumCursor before the cursor reaches the
     * adapter and read by bindView and the click handler.
     */
    int artistColumnIndex;
    int albumColumnIndex;
    int idColumnIndex;
    Button gotoPlayerButton;

    private MediaUtils mediaUtils;

    TextView nowPlayingArtist;
    TextView nowPlayingTrack;
    ImageView nowPlayingCover;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

    ImageLoader imageLoader;

    private String unknownArtistText;
    private String unknownAlbumText;

    Nowplayingbar nowPlayingBar = new Nowplayingbar();

    private AlbumList listActivity;

    /**
     * Static so the position outlives this instance; it counts the header row because ListView
     * positions include headers, and setSelectionFromTop uses the same numbering.
     */
    static int savedPosition = 0;

    /**
     * Pixel offset of the first visible row from the list top, usually zero or negative when that
     * row is partly scrolled off.
     */
    static int savedOffset = 0;

    EditText searchEditText;

    InputMethodManager inputMethodManager;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setAlbumCursor(loader, data);
    }


    /**
     * Artist and track come from static accessors on Nowplayingbar, while the cover needs the
     * attached instance and an application context.
     */
    public void updateNowPlayingBar() {
        nowPlayingArtist.setText(Nowplayingbar.getArtist());
        nowPlayingTrack.setText(Nowplayingbar.getTrack());
        nowPlayingCover.setImageBitmap(nowPlayingBar.getCoverBitmap(ContextHolder.getAppContext()));

        AppLog.info("AlbumList", "UpdatedBar");
    }

    @Override
    public void onStart() {
        super.onStart();
        logTrace("***** ONSTART *****");
        listView.setSelection(savedPosition);
        // The bar is attached before updating so the cover lookup has an activity to work with.
        nowPlayingBar.attach(this);
        updateNowPlayingBar();
        // Hides a cover bar from the shared layout that this screen does not use, and sets the
        // title to the albums label.
        findViewById(R.id.thesongscoverbar).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.navigation)).setText(getString(R.string.albums));
    }

    @Override
    protected void onPause() {
        super.onPause();
        logTrace("***** ONPAUSE *****");
        // Example: if row 12 is first visible and 30 pixels of it are scrolled above the list top,
        // savedPosition becomes 12 and savedOffset becomes -30.
        savedPosition = listView.getFirstVisiblePosition();

        View v = listView.getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        savedOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.info("AlbumList", "**** ONRESUME ****");

        // Restores the exact pixel position, not just the row; setAlbumCursor repeats this because
        // the data may arrive after resume.
        listView.setSelectionFromTop(savedPosition, savedOffset);
    }

    /**
     * Looks up the input method service lazily and reuses it for every later show or hide of the
     * keyboard.
     */
    private InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listplaceholder);

        AppLog.debug("AlbumList", "ON CREATE");

        mediaUtils = DENONApplication.getMediaUtils();
        imageLoader = DENONApplication.getImageLoader();
        
        ImageView upImage = (ImageView)this.findViewById(R.id.image);
        // Picks the action bar background by comparing the app name with the known variant names;
        // if none matches, the layout's own background stays.
        if (getString(R.string.app_name).equals(getString(R.string.audio))) {
        	upImage.setBackgroundResource(R.drawable.actionbar_background_mm);
        } else if (getString(R.string.app_name).equals(getString(R.string.travel))) {
        	upImage.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
        } else if (getString(R.string.app_name).equals(getString(R.string.club))) {
        	upImage.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
        }

        this.nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
        this.nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
        this.nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
        this.gotoPlayerButton = (Button) findViewById(R.id.gotoplayer_button);
        this.gotoPlayerButton.setOnClickListener(new PlayerButtonListener());

        findViewById(R.id.search_button).setOnClickListener(new SearchButtonListener());

        this.listView = (ListView) findViewById(android.R.id.list);
        this.listView.setSmoothScrollbarEnabled(true);
        this.listView.setCacheColorHint(Color.TRANSPARENT);

        View headerView = getLayoutInflater().inflate(R.layout.music_all_songs_header, null);
        // The header is selectable, so it occupies position 0 and gets click events like the album
        // rows.
        this.listView.addHeaderView(headerView, null, true);

        adapter = (AlbumCursorAdapter) getLastNonConfigurationInstance();

        // Empty from and to arrays mean SimpleCursorAdapter binds no views itself; all row content
        // is set in bindView. The cursor starts null and arrives through the loader.
        adapter = new AlbumCursorAdapter(ContextHolder.getAppContext(), this, R.layout.musiclistitem, null, new String[] {}, new int[] {});
        this.listView.setAdapter(adapter);

        this.loaderCallbacks = this;
        // Loader id 1 is this activity's only loader; initLoader reuses an existing loader with
        // that id instead of querying again.
        getSupportLoaderManager().initLoader(1, null, loaderCallbacks);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    			// Position 0 is the header, which opens the full song list instead of an album.
    			if (position > 0) { // first one is the Songs item
    				Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
    				String selectedAlbum = cursor.getString(albumColumnIndex);
    				String selectedArtist = cursor.getString(artistColumnIndex);
    				// The id is the album's _ID from the cursor, narrowed to int for the extra.
    				int selectedAlbumId = (int)id;

    				logTrace("selectedalbum: " + selectedAlbum);
    				logTrace("selectedartist: " + selectedArtist);
    				logTrace("albumid: " + selectedAlbumId);

    				Intent intent = new Intent(getParent(), SongsForAlbumListActivity.class);
    				intent.putExtra("albumid", selectedAlbumId);
    				intent.putExtra("selectedartist", selectedArtist);
    				intent.putExtra("selectedalbum", selectedAlbum);

    				((TabGroupActivity)getParent()).startTab("SongsForAlbumListActivity", intent);
    			}
    			else {
    				Intent intent = new Intent(getParent(), SongsList.class);
    				((TabGroupActivity)getParent()).startTab("SongsList", intent);

    			}

            	logTrace("CLICK!");
            }

        });
    }


	/*
	 * Intercepts the app wide search and shows the search dialog instead.
	 */
	@Override
	public boolean onSearchRequested() {
        showSearchDialog();
		return true;
	}

    /**
     * Wraps the text in percent wildcards, so "abba" is sent as "%abba%", and opens the search
     * screen as a new tab.
     */
    public void startMusicSearch(String searchString) {

    	String searchPattern = "%" + searchString + "%";
		Intent intent = new Intent(getParent(), MusicSearchActivity.class);
        TabGroupActivity parentActivity = (TabGroupActivity)getParent();
        intent.putExtra("searchtext", searchPattern);
        parentActivity.startTab("MusicSearchActivity", intent);
    }

    private void showSearchDialog() {
        // A new field is built on each call and kept in searchEditText so the dialog buttons, key
        // listener and hideKeyboard can reach it.
        searchEditText = new EditText(getParent()) {
        @Override
        public boolean onKeyPreIme (int keyCode, KeyEvent event) {
            AppLog.info("AlbumList", "Returning SUPER - key--> " + keyCode + " ---  " + event);
            return super.onKeyPreIme(keyCode, event);
        }
        };

        searchEditText.setMaxLines(1);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        boolean isLandscape = ResourcesHolder.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // In portrait the keyboard is raised when the field gains focus; in landscape it is left
        // for the user to open.
        if (!isLandscape) {
            logTrace("SHOW KEYBOARD!");
            searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Posting defers showSoftInput until the queued focus change has been handled
                    // and the field is in a window; called at once it may not show the keyboard.
                    searchEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            getInputMethodManager().showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
            searchEditText.requestFocus();
        }

        logTrace("SEARCH INPUT - 1");

        AlertDialog.Builder alertDialogBuilder = new ThemedAlertDialogBuilder(getParent());
        alertDialogBuilder.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(searchEditText);
        alertDialogBuilder.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logTrace("SEARCH INPUT - 2");
                Editable toSearchFor = searchEditText.getText();
                // Blank or whitespace-only input closes the dialog without searching; otherwise
                // the untrimmed text is searched. Either way the keyboard is hidden first.
                if (toSearchFor.toString().trim().length() == 0 ) {
                    logTrace("SEARCH INPUT - 3");
                    getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    dialog.cancel();
                } else {
                    logTrace("SEARCH INPUT - 4");
                    startMusicSearch(toSearchFor.toString());
                    getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    dialog.cancel();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                logTrace("SEARCH INPUT - 5");
                dialog.cancel();
            }
        });
        final AlertDialog searchDialog = alertDialogBuilder.create();
        // show it
        searchDialog.show();

        // The dialog buttons exist only after show(), so they must be fetched here and not earlier
        // from the builder.
        final Button okButton = searchDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Stored in a field so hideKeyboard can cancel the dialog by clicking it.
        negativeButton = searchDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                logTrace("SEARCH INPUT - 6");

                // Enter is acted on only for ACTION_DOWN so one key press submits once, not again
                // on key up; it reuses the OK button's logic.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    okButton.performClick();

                    return true;
                } else {
                    logTrace("SEARCH INPUT - 7");
                    return false;
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When a configuration change reaches this activity, the open search dialog is cancelled
        // and the keyboard hidden, so they do not remain after rotation.
        hideKeyboard();
    }

    private void hideKeyboard() {
        AppLog.info("AlbumList", "HIDEKEYBOARD & EDITTEXT");
        // negativeButton is null until the search dialog has been shown once.
        if (negativeButton != null) {
            AppLog.info("AlbumList", "NO BUTTON - click");
            negativeButton.performClick();
        } else {
            AppLog.info("AlbumList", "NO BUTTON - NULL!");
        }

        if (searchEditText != null) {

            AppLog.info("AlbumList", "KEYBOARD DISMISS");
            getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        } else {
            AppLog.info("AlbumList", "KEYBOARD OR EDITTEXT NOT THERE!");
        }
    }

    @Override
    public void onBackPressed() {
        AppLog.error("AlbumList", "** ON BACK **");
        // Clears the saved scroll so the next album list starts at the top, and closes any search
        // dialog.
        hideKeyboard();
        savedPosition = 0;
        savedOffset = 0;
    }

    class PlayerButtonListener implements Button.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent nowPlayingIntent = new Intent(v.getContext(), MusicPlayScreen.class);
            // Request code 0 is the only one used here.
            startActivityForResult(nowPlayingIntent, 0);
        }
    }

    class SearchButtonListener implements Button.OnClickListener {

        @Override
        public void onClick(View v) {
            // Routed through onSearchRequested so the button and the system search key open the
            // same dialog.
            AlbumList.this.onSearchRequested();
            AppLog.info("AlbumList", "**SEARCH BUTTON**");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries albums on external storage, sorted by the media store's album key rather than by
		// raw title.
		Uri contentProvider = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

		return new CursorLoader(this,
				contentProvider,
				PROJECTION, null, null, MediaStore.Audio.Albums.ALBUM_KEY);

    }

    public void setAlbumCursor(Loader<Cursor> loader, Cursor data) {
        // getColumnIndexOrThrow throws if a projected column is missing; indexes are set before
        // swapCursor because the swap can rebind rows at once, and bindView needs them.
        artistColumnIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
        albumColumnIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
        idColumnIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
        adapter.swapCursor(data);
        // Reapplies the saved scroll now that rows exist; a restore made while the list was empty
        // has nothing to land on.
        listView.setSelectionFromTop(savedPosition, savedOffset);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so it stops reading a cursor the loader is about to
        // release.
        adapter.swapCursor(null);
    }



	// Trace logging is disabled.
	private void logTrace(String message) {
	}




    /**
     * Inner class because it writes and reads fields of the enclosing activity: the unknown-text
     * labels, the image loader and the column indexes.
     */
    public class AlbumCursorAdapter extends SimpleCursorAdapter {

        AlbumCursorAdapter(Context context, AlbumList aListActivity, int aListLayout, Cursor cursor, String[] from, int[] to) {
            super(context, aListLayout, cursor, from, to);

            listActivity = aListActivity;
            // Loaded once per adapter so bindView can substitute them without a resource lookup
            // per row.
            unknownAlbumText = context.getString(R.string.unknown_album);
            unknownArtistText = context.getString(R.string.unknown_artist);

            // Ensures rows have a loader for cover images even if the constructor runs before
            // onCreate fetched one.
            if (imageLoader == null) {
                imageLoader = DENONApplication.getImageLoader();
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, android.view.ViewGroup parent) {
            final View v = super.newView(context, cursor, parent);
            // Each new row gets its holder once, so bindView can skip findViewById when the row is
            // recycled.
            final AlbumRowHolder mHolderObject = new AlbumRowHolder(v);
            v.setBackgroundResource(R.drawable.list_selector);
            v.setTag(mHolderObject);

            return v;
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {

        	if (cursor == null) {
        		AppLog.error("AlbumList", "Cursor is NULL!");
                return;
        	}
        	else {

                AlbumRowHolder mHolder = (AlbumRowHolder) v.getTag();
                // Fallback for a view without a holder, such as one not created through newView.
                if (mHolder == null) {
                    mHolder = new AlbumRowHolder(v);

                    mHolder.titleView = (TextView) v.findViewById(R.id.firstLine);
                    mHolder.subtitleView = (TextView) v.findViewById(R.id.secondLine);
                    mHolder.coverView = (ImageView) v.findViewById(R.id.musicmainicon);

                    v.setTag(mHolder);
                }

                mHolder.coverView.setVisibility(View.VISIBLE);

                String album = cursor.getString(albumColumnIndex);
                // The media store reports a missing tag as MediaStore.UNKNOWN_STRING; both that
                // and null are shown with the localized unknown-album text.
                boolean unknown = album == null || album.equals(MediaStore.UNKNOWN_STRING);
                if (unknown) {
                    album = unknownAlbumText;
                }
                // Null checks allow row layouts that lack a title or subtitle view.
                if (mHolder.titleView != null){
                    mHolder.titleView.setVisibility(View.VISIBLE);

                	mHolder.titleView.setText(album);
                }

                String artist = cursor.getString(artistColumnIndex);
                unknown = artist == null || artist.equals(MediaStore.UNKNOWN_STRING);
                if (unknown) {
                    artist = unknownArtistText;
                }

                if (mHolder.subtitleView != null){
                    mHolder.subtitleView.setVisibility(View.VISIBLE);
                	mHolder.subtitleView.setText(artist);
                }

                int albumId = cursor.getInt(idColumnIndex);

                // For an id of -1 no image is requested and the cover view keeps whatever it held
                // before.
                if (albumId != -1) {
                	try {
                		mHolder.coverView.setVisibility(View.VISIBLE);
                		String imageUri = "content://media/external/audio/albumart/" + albumId;
                        imageLoader.displayImage(imageUri, mHolder.coverView);

                	} catch (Exception e) {
                		AppLog.error("AlbumList", "Problem getting music coverart.");
                		// Any exception while requesting the image falls back to the missing-cover
                		// drawable.
                		mHolder.coverView.setImageResource(R.drawable.nowplaying_album_missing_cover);
                	}
                }
        	}
        }


        /**
         * Caches the three row views so each bind avoids repeated view lookups.
         */
        private class AlbumRowHolder {
            TextView titleView;
            TextView subtitleView;
            ImageView coverView;

            // constructor to map the row layout XML elements
            // into Java objects for later modifications in bindView
            public AlbumRowHolder(View base) {
                this.titleView = (TextView) base.findViewById(R.id.firstLine);
                this.subtitleView = (TextView) base.findViewById(R.id.secondLine);
                this.coverView = (ImageView) base.findViewById(R.id.musicmainicon);
            }
        }
    }
}
