/*
 * Shows the music library's home screen inside a tab group: a list of library categories, a
 * now-playing bar, a search dialog and a navigation drawer. Choosing a category or running a
 * search starts a child activity through the parent TabGroupActivity, so this activity has to run
 * as a child of one. onCreate wires the views and starts a delayed ad check on its own looper
 * thread. onStart attaches the now-playing bar and refreshes it with an AsyncTask. onResume and
 * onPause register and unregister the receiver that passes banner JSON to AdvertisementBannerView.
 * The search dialog and hideKeyboard share the searchInput and cancelButton fields.
 */
package com.zendanor.denonaudio.musicactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.denonaudio.AboutActivity;
import com.zendanor.denonaudio.Hidden_Preferences;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ads.AdvertisementBannerView;
import com.zendanor.denonaudio.ads.RecurringEvent;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.ThemedAlertDialogBuilder;
import com.zendanor.denonaudio.IndexedText;
import com.zendanor.denonaudio.ResourcesHolder;
import com.zendanor.denonaudio.StringUtils;
import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.adapters.IconArrayAdapter;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.tabs.Home;
import com.zendanor.denonaudio.tabs.TabGroupActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List screen whose rows come from MusicMenuAdapter; performSearch and onListItemClick cast
 * getParent() to TabGroupActivity, so starting it any other way fails with a ClassCastException.
 */
public class Music_main extends ListActivity {

    /***************************************************************************
     * VARIABLE DECLARATION (and definition)
     */

    // BOOLEAN
    static Boolean debugEnabled = false;

    /**
     * Static, so all instances share it; each onCreate reassigns it from
     * RecurringEvent.getInstance() just before startAdTimer reads it on another thread.
     */
    static RecurringEvent adTimer = null;

    // OTHER
    InputMethodManager inputMethodManager;
    /**
     * Rebuilt on every showSearchDialog call and null until the first one, which is why
     * hideKeyboard checks it for null.
     */
    EditText searchInput;
    /**
     * Negative button of the most recently shown search dialog; hideKeyboard clicks it to close
     * the dialog.
     */
    Button cancelButton;

    /**
     * The three now-playing views are looked up again in NowPlayingUpdateTask.onPreExecute, and
     * onPostExecute writes to them only when they are non-null.
     */
    ImageView nowPlayingCover;

    TextView nowPlayingArtist;

    TextView nowPlayingTrack;

    Button gotoPlayerButton;


    // STRING
    String searchQuery = null;
    int lastSelection = -1;

    /* Navigation drawer code starts */
    private DrawerLayout drawerLayout; // The container view for the DrawerLayout.
    /**
     * Row positions follow the menuItems array built in onCreate, and handleDrawerSelection acts
     * on those positions.
     */
    private ListView drawerList; // The menu items


    /**
     * Attached in onStart; NowPlayingUpdateTask creates a new one if this is ever null.
     */
    Nowplayingbar nowPlayingBar = new Nowplayingbar();

    /* Receiver for the banner intents */
    BannerReceiver bannerReceiver = new BannerReceiver();
    /**
     * Keeps unregisterBannerReceiver from unregistering a receiver that was never registered,
     * which Context.unregisterReceiver rejects with an IllegalArgumentException.
     */
    boolean bannerRegistered = false;
    private Handler adBannerHandler = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.listplaceholder);

        // ======================================================================================
        /* Nav drawer menu code starts */

        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerList = (ListView) findViewById(R.id.left_drawer);

        // Array order fixes the drawer positions: 0 exits, 1 opens settings, and 2 (cancel, icon
        // 0) only closes the drawer.
        IndexedText[] menuItems = {
                new IndexedText(R.drawable.options_icon_exit,
                        getResources().getString(R.string.Exit_App)),
                new IndexedText(R.drawable.options_icon_settings,
                        getResources().getString(R.string.settings)),
                new IndexedText(0, getResources().getString(R.string.cancel))
        };

        IconArrayAdapter drawerItems = new IconArrayAdapter(this,
                R.layout.listview_item_row, menuItems);
        drawerList.setAdapter(drawerItems);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        /* Nav drawer menu code ends */
        // ======================================================================================

        ImageView headerImage = (ImageView) findViewById(R.id.image);
        // Picks the header background by comparing app_name with three variant strings; if none
        // match, the layout's own background stays.
        if (ContextHolder.getAppContext().getString(R.string.app_name).equals(
                this.getString(R.string.audio))) {
            headerImage.setBackgroundResource(R.drawable.actionbar_background_mm);
        } else if (ContextHolder.getAppContext().getString(R.string.app_name).equals(
                this.getString(R.string.travel))) {
            headerImage.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
        } else if (ContextHolder.getAppContext().getString(R.string.app_name).equals(
                this.getString(R.string.club))) {
            headerImage.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
        }

        this.nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
        this.nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
        this.nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
        this.gotoPlayerButton = (Button) findViewById(R.id.gotoplayer_button);

        this.gotoPlayerButton.setOnClickListener(new PlayerButtonListener());

        ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
        // Without storage permission the button gets no listener and does nothing, though the
        // search key can still reach onSearchRequested.
        if (hasStoragePermission()) {
            searchButton.setOnClickListener(new SearchButtonListener());
        }

        // The resource order sets the list order, and onListItemClick matches rows by this text.
        String values[] = this.getResources().getStringArray(R.array.musicmain_array);

        /** ads stuff **/
        // ---------------------

        adTimer = RecurringEvent.getInstance();
        // Has to run after the assignment above, because the thread it starts calls
        // adTimer.checkBannerAdConditions.
        startAdTimer();

        // ---------------------
        /** ads stuff end **/

        ListAdapter adapter = new MusicMenuAdapter(this, values);

        setListAdapter(adapter);

    }

    /**
     * Before API 23 (M) permissions are granted at install, so this returns true; from M on it
     * checks whether WRITE_EXTERNAL_STORAGE has been granted at run time.
     */
    private boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") ==
                        PackageManager.PERMISSION_GRANTED;
    }

    public void refreshNowPlayingBar() {
        startNowPlayingUpdate();
    }

    private void startNowPlayingUpdate() {
        // Each call starts a new task, so repeated refreshes can run at the same time and the last
        // one to finish sets the views.
        new NowPlayingUpdateTask().execute();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attaches the bar before the refresh so the task reads data for this activity.
        this.nowPlayingBar.attach(this);
        refreshNowPlayingBar();

        // Every start resets the navigation title to home and hides the songs cover bar, undoing
        // any change a child screen made.
        TextView nav = (TextView) findViewById(R.id.navigation);
        nav.setText(this.getString(R.string.home));

        RelativeLayout coverBar = (RelativeLayout) findViewById(R.id.thesongscoverbar);
        coverBar.setVisibility(View.GONE);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public boolean onSearchRequested() {
        showSearchDialog();
        return true;
    }

    public void performSearch(String searchTerm) {
        // A null term is ignored and starts nothing.
        if (searchTerm != null) {

            // A term that StringUtils.equalsIgnoreCaseNonEmpty matches against "*warp" opens
            // Hidden_Preferences instead of searching.
            if (StringUtils.equalsIgnoreCaseNonEmpty(searchTerm, "*warp")) {
                AppLog.error("Music_Main", "WE ARE READY TO WARP!");
                Intent intent = new Intent(Music_main.this, Hidden_Preferences.class);
                this.startActivity(intent);

            } else {
                // Wraps the term in percent signs, so "love" becomes "%love%", the form a SQL LIKE
                // pattern takes for a substring match.
                searchTerm = "%" + searchTerm + "%";

                Intent searchIntent = new Intent(getParent(), MusicSearchActivity.class);

                TabGroupActivity tabGroup = (TabGroupActivity) getParent();
                searchIntent.putExtra("searchtext", searchTerm);
                // The search screen is opened as a tab of the parent group under the key
                // "MusicSearchActivity" rather than as a standalone activity.
                tabGroup.startTab("MusicSearchActivity", searchIntent);
            }
        }
    }

    private InputMethodManager getInputMethodManager() {
        // Looks the service up once and caches it for later show and hide calls.
        if (this.inputMethodManager == null) {
            this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return this.inputMethodManager;
    }

    private void showSearchDialog() {

        // The text field and the dialog (see the builder below) both use the parent activity as
        // their context, not this embedded child.
        this.searchInput = new EditText(this.getParent()) {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                // Only logs the key and hands it to the default handling, so behaviour is
                // unchanged.
                AppLog.info("Music_Main", "Returning SUPER - key--> " + keyCode + " ---  " + event);
                return super.onKeyPreIme(keyCode, event);
            }
        };

        this.searchInput.setMaxLines(1);
        // Single-line plain text without suggestions; IME_ACTION_SEARCH gives the keyboard a
        // search action key.
        this.searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        boolean isLandscape = ResourcesHolder.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Only in portrait does the keyboard open by itself; in landscape the user has to tap the
        // field.
        if (!isLandscape) {
            debugLog("SHOW KEYBOARD!");
            this.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Posting defers showSoftInput until the view is attached to the dialog's
                    // window, which it is not yet when focus is first requested.
                    searchInput.post(new Runnable() {
                        public void run() {
                            getInputMethodManager().showSoftInput(searchInput,
                                    InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
            this.searchInput.requestFocus();
        }
        debugLog("SEARCH INPUT - 1");
        AlertDialog.Builder alert = new ThemedAlertDialogBuilder(this.getParent());
        alert.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
        alert.setCancelable(true);
        alert.setView(this.searchInput);

        alert.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        debugLog("SEARCH INPUT - 2");
                        Editable value = searchInput.getText();
                        // Input that trims to nothing, for example "   ", only hides the keyboard
                        // and closes the dialog without searching.
                        if (value.toString().trim().length() == 0) {
                            debugLog("SEARCH INPUT - 3");
                            getInputMethodManager().hideSoftInputFromWindow(
                                    searchInput.getWindowToken(), 0);
                            dialog.cancel();
                        } else {
                            debugLog("SEARCH INPUT - 4");
                            // Starts the search before hiding the keyboard; the dialog is
                            // cancelled in both branches.
                            performSearch(value.toString());
                            getInputMethodManager().hideSoftInputFromWindow(
                                    searchInput.getWindowToken(), 0);
                            dialog.cancel();
                        }
                    }
                });

        alert.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        debugLog("SEARCH INPUT - 5");
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alert.create();
        // The dialog must be shown before getButton, which returns null until the dialog has been
        // created.
        alertDialog.show();

        // Kept final so the key listener below can click it.
        final Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE); // search
                                                                                              // button
        this.cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE); // cancel
                                                                                    // button

        this.searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                debugLog("SEARCH INPUT - 6");
                // Reacts only to the key-down half of Enter, so one press clicks OK once;
                // returning true consumes the key, and every other key falls through.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    positiveButton.performClick();
                    return true;
                } else {
                    debugLog("SEARCH INPUT - 7");
                    return false;
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, closes any open search dialog and hides the keyboard.
        hideKeyboard();
    }

    private void hideKeyboard() {
        AppLog.info("Music_Main", "HIDEKEYBOARD & EDITTEXT");
        // Clicking cancel runs the negative listener, which cancels the dialog; if no dialog was
        // ever shown, only a log line is written.
        if (this.cancelButton != null) {
            AppLog.info("Music_Main", "NO BUTTON - click");
            this.cancelButton.performClick();
        } else {
            AppLog.info("Music_Main", "NO BUTTON - NULL!");
        }

        if (this.searchInput != null) {
            AppLog.info("Music_Main", "KEYBOARD DISMISS");
            getInputMethodManager().hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
        } else {
            AppLog.info("Music_Main", "KEYBOARD OR EDITTEXT NOT THERE!");
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves this screen; it only opens or closes the drawer.
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawers();
        } else {
            this.drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Handles a selection in the navigation drawer
     */
    private void handleDrawerSelection(int position) {

        // Exit finishes the activity and then still reaches closeDrawer below; settings closes the
        // drawer and returns early; any other position only closes the drawer.
        if (position == 0) {
            exitApp();
        } else if (position == 1) { // settings
            this.drawerLayout.closeDrawer(this.drawerList);
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            return;
        }
        this.drawerLayout.closeDrawer(this.drawerList);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleDrawerSelection(position);
        }
    }

    /* Navigation drawer code ends */

    public void exitApp() {
        debugLog("Exit App was called.");
        // Calls Home.requestExit before finish so the host gets the exit request before this
        // activity ends.
        Home.requestExit();
        debugLog("Finish() Called 1");
        this.finish();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Every category needs storage permission; without it, a short toast is shown using the
        // parent's context.
        if (!hasStoragePermission()) {
            Toast.makeText(this.getParent(), ContextHolder.getAppContext().getString(R.string.user_permissions_read_storage_denied), Toast.LENGTH_SHORT).show();
        } else {

            // Matches the row text with string resources; a row matching none of them does
            // nothing.
            String selectedItem = getListAdapter().getItem(position).toString();
            if (selectedItem.equals(this.getString(R.string.artists))) {
                Intent intent = new Intent(getParent(), ArtistList.class);
                ((TabGroupActivity) getParent()).startTab("ArtistActivity", intent);
            } else if (selectedItem.equals(this.getString(R.string.albums))) {
                Intent intent = new Intent(getParent(), AlbumList.class);
                ((TabGroupActivity) getParent()).startTab("AlbumsActivity", intent);
            } else if (selectedItem.equals(this.getString(R.string.songs))) {
                Intent intent = new Intent(getParent(), SongsList.class);
                ((TabGroupActivity) getParent()).startTab("SongsList", intent);
            } else if (selectedItem.equals(this.getString(R.string.genres))) {
                Intent intent = new Intent(getParent(), GenreList.class);
                ((TabGroupActivity) getParent()).startTab("GenresList", intent);
            } else if (selectedItem.equals(this.getString(R.string.playlists))) {
                Intent intent = new Intent(getParent(), PlaylistActivity.class);
                ((TabGroupActivity) getParent()).startTab("PlaylistActivity", intent);
            }
        }
    }

    public class MusicMenuAdapter extends ArrayAdapter<String> {
        private final Activity activity;
        private final String[] items;

        public MusicMenuAdapter(Activity activity, String[] itemNames) {
            super(activity, R.layout.listplaceholder, itemNames);
            this.activity = activity;
            this.items = itemNames;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = this.activity.getLayoutInflater();

            // Inflates a new row on every call instead of reusing the recycled view, so getView
            // does no view recycling.
            View rowView = inflater.inflate(R.layout.musicmain, null, true);
            TextView itemText = (TextView) rowView.findViewById(R.id.firstLine);
            ImageView itemImage = (ImageView) rowView.findViewById(R.id.musicmainicon);

            String item = this.items[position];
            itemText.setText(item);
            rowView.setBackgroundResource(R.drawable.list_selector);

            // Change the icon for the items
            if (item.startsWith(Music_main.this.getString(R.string.artists))) {
                itemImage.setVisibility(View.VISIBLE);
                itemImage.setImageResource(R.drawable.icon_music_artists);
            } else if (item.startsWith(Music_main.this.getString(R.string.albums))) {
                itemImage.setVisibility(View.VISIBLE);
                itemImage.setImageResource(R.drawable.icon_music_albums);
            } else if (item.startsWith(Music_main.this.getString(R.string.songs))) {
                itemImage.setVisibility(View.VISIBLE);
                itemImage.setImageResource(R.drawable.icon_music_songs);
            } else if (item.startsWith(Music_main.this.getString(R.string.genres))) {
                itemImage.setVisibility(View.VISIBLE);
                itemImage.setImageResource(R.drawable.icon_music_genres);
            } else if (item.startsWith(Music_main.this.getString(R.string.playlists))) {
                itemImage.setVisibility(View.VISIBLE);
                itemImage.setImageResource(R.drawable.icon_music_playlists);
            }

            return rowView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause unregisters the banner receiver, so each resume registers it again
        registerBannerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering first stops further banner broadcasts from arriving while the screen is
        // paused.
        debugLog("MUSIC PAUSED !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        /** ads stuff **/

        unregisterBannerReceiver(this);

        if (this.adBannerHandler != null) {
            try {
                // Quitting the handler's looper ends its loop; any failure is logged so the rest
                // of onPause still runs.
                this.adBannerHandler.getLooper().quit();
                debugLog("Called Looper Quit()");
            } catch (Exception e) {
                AppLog.error("Music_Main",
                        "Problem calling looper.quit() on mMusicAdBannerHandler! --> " + e);
            }
        }

        try {
            // Stops the banner loop; exceptions are logged rather than thrown, so pausing always
            // finishes.
            AdvertisementBannerView.stopLoop();
        } catch (Exception e) {
            AppLog.error("Music_Main", "Ooops! --> " + e);
        }

        /** ads stuff end **/

    }

    // Register the receiver that loads the ad banner
    public void registerBannerReceiver(Context myContext) {
        AppLog.debug("Music_Main", "Registering banner receiver");

        IntentFilter bannerReceiverFilter = new IntentFilter(
                "denon.LOAD_BANNER");
        // The banner comes from the app's own RecurringEvent; from API 33 the receiver is not
        // exported, so no other app's broadcast reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            myContext.registerReceiver(this.bannerReceiver, bannerReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            myContext.registerReceiver(this.bannerReceiver, bannerReceiverFilter);
        }
        // Set only after the registration call returns, so a failed registration leaves the flag
        // false.
        this.bannerRegistered = true;
    }

    // Unregister the receiver that loads the ad banner
    public void unregisterBannerReceiver(Context myContext) {
        // Makes repeated pauses harmless: the second call finds the flag false and does nothing.
        if (this.bannerRegistered) {

            AppLog.debug("Music_Main", "Unregistering banner receiver");
            myContext.unregisterReceiver(this.bannerReceiver);

            this.bannerRegistered = false;
        }
    }

    public class BannerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the extras without a null check, so every broadcast must carry extras; "msg"
            // is only logged.
            Boolean sentFlag = intent.getExtras().getBoolean("msg");
            String bannerDictRaw = intent.getExtras().getString("banner_dict");
            JSONObject bannerDictJSON = null;
            try {
                // If the banner text is not valid JSON, bannerDictJSON stays null and is still
                // handed to AdvertisementBannerView.start.
                bannerDictJSON = new JSONObject(bannerDictRaw);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            debugLog("------------------ BROADCAST RECEIVED -------------------");
            debugLog("------------ I GOT: " + sentFlag);

            // Starts the banner with the application context, this activity and the parsed
            // dictionary.
            AdvertisementBannerView.start(ContextHolder.getAppContext(), Music_main.this,
                    bannerDictJSON);

        }

    }

    // Starts the recurring ad event on a looper thread after a short delay
    private void startAdTimer() {
        // Looper.prepare gives this thread a message queue, so handlers created during
        // checkBannerAdConditions can attach to it.
        Thread t = new Thread() {
            public void run() {
                debugLog("SLEEPING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                Looper.prepare();
                try {
                    // Waits 3000 ms (three seconds) before the ad check; an interrupt only prints
                    // the trace, and the check then runs early.
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                adTimer.checkBannerAdConditions();
                // Blocks and handles this thread's messages until its looper is quit.
                Looper.loop();
            }
        };
        t.start();
    }

    class PlayerButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), MusicPlayScreen.class);
            // Opens the full player with request code 0.
            startActivityForResult(intent, 0);

        }
    }

    class SearchButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Goes through onSearchRequested, so the button and the search key open the same
            // dialog.
            onSearchRequested();
        }
    }

    private static void debugLog(String message) {

        // debugEnabled starts false, so these messages are logged only once it is set to true.
        if (debugEnabled) {
            AppLog.debug("Music_Main", "DEBUGLOGS:: " + message);
        }
    }

    /**
     * Reads artist, track and cover in the background and applies them to the views on the UI
     * thread, keeping the lookups off the UI thread.
     */
    private class NowPlayingUpdateTask extends AsyncTask<Void, Void, Bitmap> {

        private String nowPlayingArtistText = null;
        private String nowPlayingTrackText = null;
        private Bitmap nowPlayingCoverBitmap = null;

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Artist and track come from static Nowplayingbar methods; only the cover needs the
            // instance.
            this.nowPlayingArtistText = Nowplayingbar.getArtist();

            this.nowPlayingTrackText = Nowplayingbar.getTrack();

            if (Music_main.this.nowPlayingBar == null) {
                // Makes sure there is an instance to load the cover from.
                Music_main.this.nowPlayingBar = new Nowplayingbar();
            }

            if (Music_main.this.nowPlayingBar != null) {
                this.nowPlayingCoverBitmap = Music_main.this.nowPlayingBar
                        .getCoverBitmap(ContextHolder.getAppContext());
            }

            return this.nowPlayingCoverBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap nowPlayingCoverBitmap) {
            // A null value leaves the view's previous text or image in place instead of clearing
            // it.
            if (this.nowPlayingArtistText != null && Music_main.this.nowPlayingArtist != null) {
                Music_main.this.nowPlayingArtist.setText(this.nowPlayingArtistText);
            }

            if (this.nowPlayingTrackText != null && Music_main.this.nowPlayingTrack != null) {
                Music_main.this.nowPlayingTrack.setText(this.nowPlayingTrackText);
            }

            if (nowPlayingCoverBitmap != null && Music_main.this.nowPlayingCover != null) {
                Music_main.this.nowPlayingCover.setImageBitmap(nowPlayingCoverBitmap);
            }

            AppLog.info("Music_Main", "DONE ***** Updating Now Playing Bar.");

        }

        @Override
        protected void onPreExecute() {
            AppLog.info("Music_Main", "Updating Now Playing Bar...");
            // Runs on the UI thread before the background work, refreshing the view references
            // from the current layout.
            Music_main.this.nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
            Music_main.this.nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
            Music_main.this.nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

}
