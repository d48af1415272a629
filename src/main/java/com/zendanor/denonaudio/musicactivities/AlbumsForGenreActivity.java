/*
 * Lists the albums of one media-store genre, taken from the genre ID and name in the launching
 * intent, and opens the next screen inside the hosting tab group when a row is tapped. onCreate
 * queries the genre's member tracks, grouped by album, into a cursor. The inner adapter reads that
 * cursor directly and adds a leading row that leads to every song of the genre. A background task
 * fills the now-playing bar on each start, and a search dialog hands a LIKE pattern to the search
 * screen. The list's scroll spot lives in static fields that are saved on pause, restored on
 * resume and cleared on back.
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

import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.ThemedAlertDialogBuilder;
import com.zendanor.denonaudio.ResourcesHolder;
import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.tabs.TabGroupActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Runs as a child of a TabGroupActivity: launchSearch and onListItemClick cast getParent() to that
 * type and start the next screen through it, and the dialog and intents use the parent as their
 * context.
 */
public class AlbumsForGenreActivity extends ListActivity {

    /**
     * Static, so the saved scroll spot outlives this instance and is shared by every instance;
     * onPause writes it, onResume reads it, onBackPressed zeroes it.
     */
    static int scrollPosition = 0;
    /**
     * Pixel offset of the first visible row's top edge, used together with scrollPosition so the
     * list returns to the same partly scrolled row.
     */
    static int scrollOffset = 0;
    ImageLoader imageLoader;
    String pendingSearch = null;
    int pendingPosition = -1;
    /* EditText */
    InputMethodManager inputMethodManager;
    EditText searchInput;
    /**
     * Kept from the last search dialog shown so hideSearchInput can cancel that dialog by clicking
     * this button.
     */
    Button negativeButton;
    /* NOW PLAYING */
    ImageView nowPlayingCover;
    TextView nowPlayingArtist;
    TextView nowPlayingTrack;
    Button gotoPlayerButton;
    /**
     * Album rows of the genre, one per album ID, sorted by album name; opened in onCreate, read by
     * both the adapter and the click handler, closed in onDestroy, and left null when the query
     * fails.
     */
    Cursor cursor;
    String genreId;
    String genreName;
    /**
     * Cursor row count; the list always shows one row more than this.
     */
    int albumCount;
    /**
     * Column positions looked up once after the query, so each getView call reads by index.
     */
    int albumColumnIndex;
    int albumIdColumnIndex;
    int artistColumnIndex;
    Nowplayingbar nowPlayingBar;

    public AlbumsForGenreActivity() {
        // Built here so onStart can attach it and the first update has an instance to ask for the
        // cover.
        nowPlayingBar = new Nowplayingbar();
    }

    public void updateNowPlayingBar() {
        startNowPlayingUpdate();
    }

    private void startNowPlayingUpdate() {
        // Each call starts a new task instance, since an AsyncTask can run only once.
        new NowPlayingTask().execute();
    }

    // DEFINES A NOWPLAYING BAR (ASYNCTASK)
    private class NowPlayingTask extends AsyncTask<Void, Void, Bitmap> {

        private String artistName = null;
        private String trackName = null;
        private Bitmap coverBitmap = null;

        /**
         * ****************************************
         *                TASK 1
         */
        //FETCH NOW PLAYING INFO (ARTIST, TRACK, COVER)
        @Override
        protected Bitmap doInBackground(Void... params) {

            // GET ARTIST & TRACK
            artistName = Nowplayingbar.getArtist();
            // Artist and track come from static methods of Nowplayingbar, while the cover needs
            // the instance and the application context.
            trackName = Nowplayingbar.getTrack();

            // CHECK. IF THE OBJECT IS NULL RECREATE.
            if (nowPlayingBar == null) {
                // This runs on the worker thread, so the replacement is written to the activity
                // field from there.
                nowPlayingBar = new Nowplayingbar();
            }

            if (nowPlayingBar != null) { // CHECK FOR NULL!!
                coverBitmap = nowPlayingBar.getCoverBitmap(ContextHolder.getAppContext());
            }

            // RETURN COVER
            return (coverBitmap);
        }

        /**
         * ********************************************
         *                HANDLE PROGRESS
         */
        //HANDLE TASK PROGRESS
        protected void handleProgress(Void... values) {
            // PLACE HOLDER
        }

        /**
         * ****************************************
         *                TASK 2
         */
        //APPLY RESULTS
        protected void applyNowPlayingInfo(Bitmap coverBitmap) {
            // Runs on the UI thread after the background fetch; each value is applied only when
            // both it and its view exist, so a null value keeps the view's previous text or image.
            if (artistName != null) {
                if (nowPlayingArtist != null) {
                    nowPlayingArtist.setText(artistName);
                }
            }
            if (trackName != null) {
                if (nowPlayingTrack != null) {
                    nowPlayingTrack.setText(trackName);
                }

            }
            if (coverBitmap != null) {
                if (nowPlayingCover != null) {
                    nowPlayingCover.setImageBitmap(coverBitmap);
                }
            }
            AppLog.info("AlbumsForGenre", "DONE ***** Updating Now Playing Bar.");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            handleProgress(values);
        }

        /**
         * ********************************************
         *                TASK 3
         */
        //PRE EXECUTE TASK
        @Override
        protected void onPreExecute() {
            AppLog.info("AlbumsForGenre", "Updating Now Playing Bar...");
            // The views are looked up again on the UI thread before the worker starts, so the
            // results land in the views of the current layout.
            nowPlayingCover = (ImageView) AlbumsForGenreActivity.this.findViewById(R.id.nowplayingbar_cover);
            nowPlayingArtist = (TextView) AlbumsForGenreActivity.this.findViewById(R.id.nowplaying_artist);
            nowPlayingTrack = (TextView) AlbumsForGenreActivity.this.findViewById(R.id.nowplaying_track);
        }

        /**
         * ********************************************
         *                POST EXECUTE TASK
         */
        //RESULT TASK
        @Override
        protected void onPostExecute(Bitmap coverBitmap) {
            applyNowPlayingInfo(coverBitmap);
        }
    }

    //ON START
    @Override
    public void onStart() {
        super.onStart();

        // LOAD NOW PLAYING BAR.
        nowPlayingBar.attach(this);
        // The bar is attached before the update, and the update runs on every start, so returning
        // from the player screen refreshes the bar.
        updateNowPlayingBar();

        RelativeLayout coverBar = (RelativeLayout) this.findViewById(R.id.thesongscoverbar);
        // This screen hides the cover strip of the shared layout.
        coverBar.setVisibility(View.GONE);

        TextView tv = (TextView) this.findViewById(R.id.navigation);
        // genreName comes from onCreate, which runs before onStart.
        tv.setText(genreName);
    }

    //ON PAUSE
    @Override
    protected void onPause() {
        super.onPause();
        scrollPosition = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        // getChildAt(0) is null when no row is visible, such as for an empty list; the offset then
        // falls back to 0.
        scrollOffset = (child == null) ? 0 : child.getTop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CLOSE CURSOR
        if (cursor != null) {
            cursor.close();
        }
    }

    //ON RESUME
    @Override
    protected void onResume() {
        // After the framework call, the list is moved back to the saved row and offset; after a
        // back press both are 0, so the screen opens at the top.
        super.onResume();
        AppLog.info("AlbumsForGenre", "**** ONRESUME ****");

        // SCROLL BACK TO CORRECT POSITION
        getListView().setSelectionFromTop(scrollPosition, scrollOffset);

    }

    /**
     * Shows the search dialog instead of the system search bar.
     */
    @Override
    public boolean onSearchRequested() {
        showSearchDialog();
        // Returning true reports the request as handled, so the system search bar does not appear.
        return (true);
    }

    /**
     * LAUNCH SEARCH ACTIVITY
     *
     * @param search
     */
    public void launchSearch(String search) {

        // PERFORM SEARCH MENU COMMAND
        String searchPattern = "%" + search + "%";

        // The text is wrapped in % wildcards for a SQL LIKE match, so rock becomes %rock%, and the
        // search screen opens inside the parent tab group rather than as a separate activity.
        Intent i = new Intent(getParent(), com.zendanor.denonaudio.musicactivities.MusicSearchActivity.class);
        TabGroupActivity parentActivity = (TabGroupActivity) getParent();
        i.putExtra("searchtext", searchPattern);
        parentActivity.startTab("MusicSearchActivity", i);

    }

    //INPUT MANAGER
    private InputMethodManager getInputMethodManager() {
        // Fetched lazily and cached, because the dialog listeners and hideSearchInput all use it.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    //SHOW SEARCH DIALOG
    private void showSearchDialog() {

        /* EDITTEXT
         * GETTING KEYS ON EDITTEXT DEFAULT ALERTDIALOG
         * */
        searchInput = new EditText(getParent()) {
            // Subclassed only to log keys seen before the input method handles them; it then keeps
            // the default behaviour.
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                AppLog.info("AlbumsForGenre", "Returning SUPER - key--> " + keyCode + " ---  " + event);
                return super.onKeyPreIme(keyCode, event);
            }
        };

        // A single line with the search action key, so pressing Enter on the keyboard reaches the
        // key listener set after the dialog is shown.
        searchInput.setMaxLines(1);
        searchInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        boolean isLandscape = false;
        // DISPLAY IMM (INPUT METHOD MANAGER)
        int orientation = ResourcesHolder.getResources().getConfiguration().orientation;
        // Orientation values other than landscape and portrait leave isLandscape false, so the
        // keyboard is shown for them as well.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
        // Only outside landscape is focus requested and the keyboard shown automatically; in
        // landscape the user taps the field first.
        if (isLandscape == false) {
            trace("SHOW KEYBOARD!");

            // SHOW INPUT METHOD
            searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Posting defers showSoftInput to a later pass of the message queue, after the
                    // field has been placed in the dialog's window.
                    searchInput.post(new Runnable() {
                        @Override
                        public void run() {
                            getInputMethodManager().showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);

                        }
                    });
                }
            });
            // The focus listener is set before this call, so this focus change triggers it.
            searchInput.requestFocus();
        }

        // CREATE ALERT DIALOG
        trace("SEARCH INPUT - 1");
        AlertDialog.Builder builder = new ThemedAlertDialogBuilder(getParent());
        builder.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
        builder.setCancelable(true);
        builder.setView(searchInput);

        builder.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trace("SEARCH INPUT - 2");
                Editable input = searchInput.getText();

                // Blank or whitespace-only text just closes the dialog; any other text is passed
                // on untrimmed, so leading and trailing spaces become part of the pattern.
                if (input.toString().trim().length() == 0) {
                    trace("SEARCH INPUT - 3");
                    getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    dialog.cancel();
                } else {
                    trace("SEARCH INPUT - 4");
                    launchSearch(input.toString());
                    // The keyboard is hidden through the field's window token before the dialog is
                    // cancelled, while that window is still present.
                    getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    dialog.cancel();
                }

            }
        });
        builder.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                trace("SEARCH INPUT - 5");
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        // The dialog's buttons are fetched only after show(), once the dialog has been created.
        dialog.show();
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        // Enter listener for editText from dialog
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                trace("SEARCH INPUT - 6");
                // Only the key-down Enter event counts, so one press clicks OK once even though a
                // key-up follows; every other key returns false and reaches the field as usual.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    positiveButton.performClick();
                    return true;
                } else {
                    trace("SEARCH INPUT - 7");
                    return false;
                }
            }
        });
    }

    /*
     * ON CONFIGURATION CHANGED
     * */
    @Override
    public void onConfigurationChanged(Configuration config) {
        // On any configuration change the open search dialog is cancelled and the keyboard hidden.
        super.onConfigurationChanged(config);
        // HIDE KEYBOARD & DISMISS EDITTEXT (IF PRESENT)
        hideSearchInput();
    }

    /**
     * HIDE INPUT (THE SCREEN IS ROTATED)
     */
    private void hideSearchInput() {
        AppLog.info("AlbumsForGenre", "HIDEKEYBOARD & EDITTEXT");
        // DISMISS ALERT DIALOG BUTTON
        if (negativeButton != null) {
            AppLog.info("AlbumsForGenre", "NO BUTTON - click");
            // Clicking the stored cancel button runs its listener, which cancels the dialog.
            negativeButton.performClick();
        } else {
            AppLog.info("AlbumsForGenre", "NO BUTTON - NULL!");
        }
        // HIDE KEYBOARD
        if (searchInput != null) {
            AppLog.info("AlbumsForGenre", "KEYBOARD DISMISS");
            getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        } else {
            AppLog.info("AlbumsForGenre", "KEYBOARD OR EDITTEXT NOT THERE!");
        }
    }

    /*
     * ON BACKPRESSED
     * */
    @Override
    public void onBackPressed() {
        AppLog.error("AlbumsForGenre", "** ON BACK **");
        // HIDE KEYBOARD & DISMISS EDITTEXT (IF PRESENT)
        hideSearchInput();
        super.onBackPressed();
        // RESET POSITION AFTER BACK BUTTON
        scrollPosition = 0;
        scrollOffset = 0;
    }

    // ON CREATE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listplaceholder);

        AppLog.debug("AlbumsForGenre", "ON CREATE");

        //SET BACKGROUND - DEPENDS ON APP NAME
        ImageView headerImage = (ImageView) this.findViewById(R.id.image);
        // The header drawable depends on which of three app names the build carries; a name
        // matching none of them keeps the layout's default background.
        if (ContextHolder.getAppContext().getString(R.string.app_name).equals(this.getString(R.string.audio))) {
            headerImage.setBackgroundResource(R.drawable.actionbar_background_mm);
        } else if (ContextHolder.getAppContext().getString(R.string.app_name).equals(this.getString(R.string.travel))) {
            headerImage.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
        } else if (ContextHolder.getAppContext().getString(R.string.app_name).equals(this.getString(R.string.club))) {
            headerImage.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
        }

        //NOW PLAYING
        // Cover
        nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
        // Artist
        nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
        //Track
        nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
        //Now Playing Button
        gotoPlayerButton = (Button) findViewById(R.id.gotoplayer_button);
        gotoPlayerButton.setOnClickListener(new PlayerButtonListener());

        //SEARCH BUTTON
        ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
        searchButton.setOnClickListener(new SearchButtonListener());

        // INT - GENREID
        genreId = Integer.toString(getIntent().getExtras().getInt("genreid"));
        // STRING - GENRENAME
        genreName = getIntent().getExtras().getString("selectedgenre");

        //CURSOR
        Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreId), "members");
        String[] cursor_cols = new String[]{
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID
        };

        try {
            // GROUP THE GENRE MEMBERS BY ALBUM
            String selection = "1) GROUP BY (" + MediaStore.Audio.Media.ALBUM_ID;
            String sortOrder = MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE ASC";
            // loadInBackground runs the query synchronously on the calling thread; no loader
            // manager is involved.
            cursor = new CursorLoader(ContextHolder.getAppContext(), uri, cursor_cols, selection, null, sortOrder).loadInBackground();
            // A missing column throws here, which goes to the catch and leaves the remaining
            // indices at 0.
            albumColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            albumIdColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            artistColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
        } catch (Exception e) {
            AppLog.debug("AlbumsForGenre", "bad query");
        }

        //ALBUM COUNT
        // A failed query leaves no cursor: the list then shows only its "All songs" row.
        albumCount = (cursor == null) ? 0 : cursor.getCount();

        //ADAPTER
        setListAdapter(new AlbumAdapter(getApplicationContext()));
        // A transparent cache hint keeps the list from painting a solid colour behind the rows
        // while scrolling.
        getListView().setCacheColorHint(Color.TRANSPARENT);

    }

    //PLAYER BUTTON LISTENER
    class PlayerButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Intent myintent = new Intent(v.getContext(), com.zendanor.denonaudio.mediaplayer.MusicPlayScreen.class);
            startActivityForResult(myintent, 0);
        }
    }

    //SEARCH BUTTON LISTENER
    class SearchButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onSearchRequested();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        // Row 0 is the All songs entry, so album rows are shifted by one: list row 3 reads cursor
        // row 2.
        if (position > 0) {
            // getItem takes a cursor row, hence the subtraction, and moves the cursor as a side
            // effect; the next line places it on the same row before the name and artist are read.
            String albumId = (String) getListAdapter().getItem(position - 1);
            cursor.moveToPosition(position - 1);
            String selectedalbum = cursor.getString(albumColumnIndex);
            String selectedartist = cursor.getString(artistColumnIndex);

            Intent i = new Intent(getParent(), com.zendanor.denonaudio.musicactivities.SongsForAlbumListActivity.class);
            // The album ID arrives as text from getItem and is parsed back to an int for the next
            // screen's int extra.
            i.putExtra("albumid", Integer.parseInt(albumId));
            i.putExtra("selectedartist", selectedartist);
            i.putExtra("selectedalbum", selectedalbum);
            TabGroupActivity parentActivity = (TabGroupActivity) getParent();
            parentActivity.startTab("SongsForAlbumListActivity", i);

        } else {
            Intent i = new Intent(getParent(), com.zendanor.denonaudio.musicactivities.SongsForGenreListActivity.class);
            // The genre ID goes out here as its string form, while this screen received it as an
            // int.
            i.putExtra("genreid", genreId);
            i.putExtra("selectedgenre", genreName);
            TabGroupActivity parentActivity = (TabGroupActivity) getParent();
            parentActivity.startTab("SongsForGenreListActivity", i);
        }

    }

    //ALBUM ADAPTER
    public class AlbumAdapter extends BaseAdapter {

        //VIEWHOLDER
        public class ViewHolder {

            TextView title, subtitle;
            ImageView icon;
        }

        //AlbumAdapter
        public AlbumAdapter(Context context) {
            super();
            if (imageLoader == null) {
                imageLoader = DENONApplication.getImageLoader();
            }
        }

        @Override
        public int getCount() {
            // One extra row for All songs at position 0, so with no cursor the count is 1.
            return albumCount + 1;
        }

        @Override
        public Object getItem(int position) {
            // Indexed by cursor row; onListItemClick passes the list position minus one.
            cursor.moveToPosition(position);
            return cursor.getString(albumIdColumnIndex);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            int album_id = -1;
            int real_position = -1;
            boolean listAlbum = false;
            String album = "";
            String artist = "";
            // Row views are recycled: a new row is inflated and its child views cached in a
            // ViewHolder tag once, and later calls reuse them.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.musiclistitem, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.firstLine);
                holder.subtitle = (TextView) convertView.findViewById(R.id.secondLine);
                holder.icon = (ImageView) convertView.findViewById(R.id.musicmainicon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setBackgroundResource(R.drawable.list_selector);

            // CASE: ALL SONGS
            if (position == 0) {
                // The All songs row hides the icon and subtitle; album rows make both visible
                // again, since a recycled view may come from row 0.
                album = AlbumsForGenreActivity.this.getString(R.string.all_songs);
                holder.icon.setVisibility(View.GONE);
                if (holder.subtitle != null) {
                    holder.subtitle.setVisibility(View.GONE);
                }
            } else {
                // OTHER CASES
                real_position = position - 1;
                // ICON
                holder.icon.setVisibility(View.VISIBLE);
                // TITLE
                holder.title.setVisibility(View.VISIBLE);
                // SUBTITLE
                holder.subtitle.setVisibility(View.VISIBLE);

                try {

                    // A failed read, including one on a null cursor, leaves album_id at -1, shows
                    // the unknown-artist text and still marks the row for artwork.
                    cursor.moveToPosition(real_position);
                    album = cursor.getString(albumColumnIndex);
                    artist = cursor.getString(artistColumnIndex);
                    album_id = cursor.getInt(albumIdColumnIndex);
                    listAlbum = true;

                } catch (Exception e) {
                    artist = AlbumsForGenreActivity.this.getString(R.string.unknown_artist);
                    AppLog.debug("AlbumsForGenre", "No artist");
                    listAlbum = true;

                }

            }
            // SHOW ALBUM
            if (holder.title != null) {
                holder.title.setText(album);

            }
            // SHOW ARTIST
            if (holder.subtitle != null) {
                holder.subtitle.setText(artist);
            }

            // listAlbum is set only for album rows, so the All songs row gets no artwork request.
            if (listAlbum == true) {
                // Only an ID of -2 selects the missing-cover drawable; every other value,
                // including the -1 left by a failed read, is sent to the image loader.
                try {
                    // DETERMINE IF WE HAVE ALBUM ART
                    if (album_id != -2) {

                        // TRY TO GET ALBUMART
                        holder.icon.setVisibility(View.VISIBLE);
                        String selectedImageUri = "content://media/external/audio/albumart/" + album_id;
                        // LOAD PICTURE
                        imageLoader.displayImage(selectedImageUri, holder.icon);

                    } else {

                        holder.icon.setImageResource(R.drawable.nowplaying_album_missing_cover);
                    }

                } catch (Exception e) {
                    AppLog.error("AlbumsForGenre", "Problem getting music coverart.");
                    holder.icon.setImageResource(R.drawable.nowplaying_album_missing_cover);
                }
            }
            return convertView;
        }
    }

    // DEBUG TRACING, CURRENTLY DISABLED
    private static void trace(String debugMessage) {
    }
}
