/*
 * Lists every audio track in the device's external media store, sorted by title, inside a tab
 * host, and lets the user queue one song or all songs through a five-choice dialog. onCreate
 * builds the views and a cursor-less adapter, then starts loader 1. onCreateLoader defines the
 * query, and onLoadFinished hands the cursor to populateSongs, which caches column indexes and all
 * song ids, swaps the cursor into the adapter and restores the scroll position. Static scroll
 * fields are saved in onPause and reapplied on the next load. A now-playing bar is refreshed
 * through a background task, and a search dialog opens a search tab in the parent
 * TabGroupActivity.
 */
package com.zendanor.denonaudio.musicactivities;

import android.app.AlertDialog;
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.denonaudio.AppEventListener;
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

public class SongsList extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, AppEventListener
{
	protected static final String TAG = SongsList.class.getSimpleName();
	/**
	 * Static switch for debugLog; while it stays false, debugLog writes nothing.
	 */
	static Boolean debugEnabled = false;
	/**
	 * Shared by every instance of this class. onPause saves the first visible row and its pixel
	 * offset, populateSongs reapplies them, initViews zeroes only the position and onBackPressed
	 * zeroes both.
	 */
	static int scrollPosition = 0;
	static int scrollOffset = 0;

	private MediaUtils playback;
	/**
	 * Filled by initViews. The index the user picks is passed unchanged as "which" to queueTracks,
	 * so label order must match what queueTracks expects: 0 play now, 1 play next, 2 add to queue,
	 * 3 replace queue, 4 cancel.
	 */
	private final CharSequence[] dialogItems = new CharSequence[5];
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
	private SongListAdapter adapter;
	Nowplayingbar nowPlayingBar = new Nowplayingbar();

	ListView listView;
	/**
	 * Ids of every row in the most recent cursor, in title order, used by the add-all dialog; it
	 * stays null until the first load finishes.
	 */
	private long[] songIds;

	/**
	 * Overwritten by bindView for each row bound, so they hold the values of the last row drawn.
	 */
	private String songTitle;
	private String artistName;

	ImageLoader imageLoader;

	EditText searchInput;
	InputMethodManager inputManager;
	Button cancelButton;

	TextView nowPlayingArtist;
	TextView nowPlayingTrack;
	ImageView nowPlayingCover;
	Button playerButton;

	/**
	 * Set in populateSongs from the loaded cursor; they stay 0 until the first load, and both the
	 * click handler and bindView read them.
	 */
	private int idColumn, albumIdColumn, artistColumn, titleColumn;
	/**
	 * ALBUM_ID is needed by bindView to build each row's artwork URI; _ID feeds songIds and the
	 * single-song queue call.
	 */
	private final static String[] projection = new String[] { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ALBUM_ID };

	Intent playIntent;

	private void debugLog(String message) {
		if (debugEnabled) {
			AppLog.debug(TAG, message);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// All cursor handling happens in populateSongs, which also refreshes songIds, so the
		// add-all choice works on the same rows the list shows.
		populateSongs(loader, cursor);
	}

	@Override
	public void refreshNowPlaying() {
		// Called from onStart and through the AppEventListener interface when playback state
		// changes.
		updateNowPlayingBar();
	}

	private void updateNowPlayingBar() {
		// A fresh task is created on each call because an AsyncTask instance can be executed only
		// once.
		new NowPlayingTask().execute();
	}

	/**
	 * onPreExecute looks up the bar views on the UI thread, doInBackground reads artist, track and
	 * cover bitmap off it, and onPostExecute writes them back. The fields carry the text from the
	 * background step to the UI step.
	 */
	private class NowPlayingTask extends AsyncTask<Void, Void, Bitmap> {

		private String artistText = null;
		private String trackText = null;
		private Bitmap coverBitmap = null;

		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadNowPlaying(params);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			updateProgress(values);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			applyNowPlaying(result);
		}

		protected Bitmap loadNowPlaying(final Void... params) {

			// Both values come from static getters, while the cover needs an instance and the
			// application context.
			artistText = Nowplayingbar.getArtist();
			trackText = Nowplayingbar.getTrack();

			if (nowPlayingBar == null)
			{
				nowPlayingBar = new Nowplayingbar();
			}

			if (nowPlayingBar != null)
			{
				coverBitmap = nowPlayingBar.getCoverBitmap(ContextHolder.getAppContext());
			}
			return coverBitmap;
		}

		protected void updateProgress(final Void... params) {
		}

		/**
		 * Runs on the UI thread. Any null value or missing view leaves what is already shown, so a
		 * missing cover keeps the previous image.
		 */
		protected void applyNowPlaying(final Bitmap result) {
			if (artistText != null && nowPlayingArtist != null) {
				nowPlayingArtist.setText(artistText);
			}

			if (trackText != null && nowPlayingTrack != null) {
				nowPlayingTrack.setText(trackText);
			}

			if (result != null && nowPlayingCover != null) {
				nowPlayingCover.setImageBitmap(result);
			}

			AppLog.info(TAG, "DONE ***** Updating Now Playing Bar.");
		}

		@Override
		protected void onPreExecute() {
			AppLog.info(TAG, "Updating Now Playing Bar...");
			// The views are looked up again just before the background work, so the results go
			// into the views of the current layout.
			nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
			nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
			nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The bar is attached before the refresh so the task's first update has an attached bar to
		// read from.
		nowPlayingBar.attach(this);
		refreshNowPlaying();

		((TextView) findViewById(R.id.navigation)).setText(getString(R.string.songs));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listplaceholder);

		AppLog.debug(TAG, "ON CREATE");

		playback = DENONApplication.getMediaUtils();
		initViews();
		adapter = (SongListAdapter) getLastNonConfigurationInstance();

		// Created with no cursor and empty column mappings, because bindView fills each row
		// itself; data arrives later through swapCursor in populateSongs.
		adapter = new SongListAdapter(ContextHolder.getAppContext(), this,
				R.layout.musiclistitem, null, new String[] {}, new int[] {});

		listView.setAdapter(adapter);

		loaderCallbacks = this;
		// initLoader reuses an existing loader with id 1 if there is one and redelivers its last
		// cursor; otherwise it calls onCreateLoader.
		getSupportLoaderManager().initLoader(1, null, loaderCallbacks);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
			{

				// Position 0 is the "add all songs" header added in initViews, so only positions
				// above 0 are songs; the header opens the add-all dialog instead.
				if (position > 0)
				{
					// With a header present, the list wraps the adapter and offsets the position,
					// so this returns the cursor moved to the clicked song's row.
					Cursor cursor = (Cursor) parent.getItemAtPosition(position);
					String songIdString = cursor.getString(idColumn);
					final int songId = cursor.getInt(idColumn);
					final String title = cursor.getString(titleColumn);
					int albumId = cursor.getInt(albumIdColumn);
					String songArtist = cursor.getString(artistColumn);

					debugLog("SONG TITLE: " + title);
					debugLog("SongID: " + songId);
					debugLog("SongArtist: " + songArtist);
					debugLog("Album_id " + albumId);

					playIntent = new Intent(view.getContext(), MusicPlayScreen.class);

					AppLog.error(
							TAG,
							"**TODO** This is where we put our new PLAY command!");

					// getParent() is the hosting activity, the same one startSearch casts to
					// TabGroupActivity; dialogs are built on it instead of on this embedded
					// activity.
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

					builder.setTitle(title);
					builder.setItems(dialogItems,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									// The single id is wrapped in an array so the same queueTracks
									// call serves both one song and all songs.
									long[] addSong = { songId };
									
									AppLog.error(TAG, "+++++++++++++++++++ HERE IS 2");
									
									// The player screen opens only when queueTracks reports "play"
									// for the chosen option.
									if (playback.queueTracks(which, addSong) == "play") {
										debugLog("Got item: " + which);
										playback.openPlaybackViewer();
									}
								}
							});
					builder.show();
				} else {
					showAddAllDialog();
				}
			}
		});

	}

	/**
	 * Called from onCreate before listView.setAdapter. On older Android versions, header views
	 * must be added before the adapter is set.
	 */
	private void initViews()
	{
		// Ensure we get and store handler to playback so we can use it
		playback = DENONApplication.getMediaUtils();
		imageLoader = DENONApplication.getImageLoader();
		dialogItems[0] = getString(R.string.play_now);
		dialogItems[1] = getString(R.string.play_next);
		dialogItems[2] = getString(R.string.add_to_queue);
		dialogItems[3] = getString(R.string.replace_queue);
		dialogItems[4] = getString(R.string.cancel);

		ImageView imageScreen = (ImageView) findViewById(R.id.image);

		// The header background depends on which app_name string the build carries; if none of the
		// three match, the layout's default background stays.
		if (getString(R.string.app_name).equals(getString(R.string.audio))) {
			imageScreen.setBackgroundResource(R.drawable.actionbar_background_mm);
		} else if (getString(R.string.app_name).equals(getString(R.string.travel))) {
			imageScreen.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
		} else if (getString(R.string.app_name).equals(getString(R.string.club))) {
			imageScreen.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
		}

		scrollPosition = 0;

		nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
		nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
		nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);
		playerButton = (Button) findViewById(R.id.gotoplayer_button);
		playerButton.setOnClickListener(new PlayerClickListener());
		ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
		searchButton.setOnClickListener(new SearchClickListener());

		listView = (ListView) findViewById(android.R.id.list);
		listView.setFastScrollEnabled(true);
		listView.setSmoothScrollbarEnabled(true);

		// A transparent cache hint keeps the list from drawing a solid color behind rows while it
		// scrolls over the background.
		listView.setCacheColorHint(Color.TRANSPARENT);

		LayoutInflater inflater = getLayoutInflater();
		View header = inflater.inflate(R.layout.music_add_all_songs_header, null);
		// Passing true makes the header clickable, so it reaches the item listener as position 0.
		listView.addHeaderView(header, null, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Saves the first visible adapter position and the top of its view. For example, row 12
		// scrolled up by 20 pixels stores 12 and -20, which setSelectionFromTop reproduces after
		// the next load.
		scrollPosition = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		// With no child views (an empty list), the offset falls back to 0.
		scrollOffset = (v == null) ? 0 : v.getTop();
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppLog.info(
				TAG,
				"**** ONRESUME ****");
	}
	
	@Override
	public boolean onSearchRequested()
	{
		showSearchDialog();

		// Returning true tells the framework the search request was handled, so no system search
		// UI is shown.
		return true;
	}

	class SearchClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			onSearchRequested();
		}
	}

	public void startSearch(String searchText)
	{
		// The text is wrapped in % on both sides; for example, "rock" becomes "%rock%" and is
		// passed as the "searchtext" extra.
		String queryString = "%" + searchText + "%";
		Intent searchIntent = new Intent(getParent(), MusicSearchActivity.class);
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();

		searchIntent.putExtra("searchtext", queryString);

		parentActivity.startTab("MusicSearchActivity", searchIntent);
	}

	/**
	 * The service is fetched lazily on first use and then cached in inputManager.
	 */
	private InputMethodManager getInputMethodManager()
	{
		if (inputManager == null)
		{
			inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return inputManager;
	}

	private void showSearchDialog()
	{
		// Built on the parent activity's context to match the dialog that hosts it. The override
		// only logs keys before passing them on.
		searchInput = new EditText(getParent())
		{
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event)
			{
				AppLog.info(TAG, "Returning SUPER - key--> "
						+ keyCode + " ---  " + event);
				return super.onKeyPreIme(keyCode, event);
			}
		};
		searchInput.setMaxLines(1);
		searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// In landscape, focus and the soft keyboard are not requested, so the keyboard appears
		// only when the user taps the field.
		if (ResourcesHolder.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// NA
		} else {
			debugLog("SHOW KEYBOARD!");
			searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener()

			{

				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// showSoftInput is posted to run after the focus change is processed, when the
					// field can take input.
					searchInput.post(new Runnable()
					{

						@Override
						public void run()
						{
							getInputMethodManager().showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}
			});
			searchInput.requestFocus();
		}

		debugLog("SEARCH INPUT - 1");

		AlertDialog.Builder builder = new ThemedAlertDialogBuilder(getParent());
		builder.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
		builder.setCancelable(true);
		builder.setView(searchInput);

		builder.setPositiveButton(ContextHolder.getAppContext().getString(
				R.string.ok),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						debugLog("SEARCH INPUT - 2");

						Editable value = searchInput.getText();
						// Input that is empty or only whitespace closes the dialog without
						// searching.
						if (value.toString().trim().length() == 0)
						{
							debugLog("SEARCH INPUT - 3");

							getInputMethodManager().hideSoftInputFromWindow(
									searchInput.getWindowToken(), 0);
							dialog.cancel();
						} else
						{
							debugLog("SEARCH INPUT - 4");

							startSearch(value.toString());

							getInputMethodManager().hideSoftInputFromWindow(
									searchInput.getWindowToken(), 0);

							dialog.cancel();
						}
					}
				});

		builder.setNegativeButton(ContextHolder.getAppContext().getString(
				R.string.cancel),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						debugLog("SEARCH INPUT - 5");
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

		// getButton returns the buttons only once the dialog has been created, so this must follow
		// show().
		final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// Kept in a field so hideKeyboard can close the dialog later, on configuration change or
		// back press.
		cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

		searchInput.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				debugLog("SEARCH INPUT - 6");
				// Enter acts like OK only on key down, so one press searches once; other keys are
				// left to the field.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					positiveButton.performClick();
					return true;
				}
				debugLog("SEARCH INPUT - 7");

				return false;
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The search dialog and keyboard are closed whenever the configuration changes, such as on
		// rotation.
		hideKeyboard();
	}

	private void hideKeyboard()
	{
		AppLog.info(TAG,
				"HIDEKEYBOARD & EDITTEXT");

		// Clicking the stored negative button runs its handler, which cancels the dialog.
		if (cancelButton != null)
		{
			AppLog.info(TAG,
					"NO BUTTON - click"
					);
			cancelButton.performClick();
		} else
		{
			AppLog.info(TAG,
					"NO BUTTON - NULL!"
					);
		}

		if (searchInput != null)
		{
			AppLog.info(TAG,
					"KEYBOARD DISMISS"
					);
			getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		} else
		{
			AppLog.info(TAG,
					"KEYBOARD OR EDITTEXT NOT THERE!"
					);
		}
	}

	/**
	 * super is not called, so back does not finish this activity here; it only closes any search
	 * UI and clears the saved scroll so the next load starts at the top.
	 */
	@Override
	public void onBackPressed()
	{
		AppLog.error(TAG,
				"** ON BACK **");
		hideKeyboard();
		scrollPosition = 0;
		scrollOffset = 0;
	}

	/**
	 * Queues every id in songIds, the full title-sorted list from the last load, with the same
	 * five choices as a single song.
	 */
	public void showAddAllDialog() {
		playIntent = new Intent(getApplicationContext(), MusicPlayScreen.class);

		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

		builder.setTitle(getString(R.string.add_all_songs));
		builder.setItems(dialogItems,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

						AppLog.error(TAG, "+++++++++++++++++++ HERE IS 1");
						
						if (playback.queueTracks(which, songIds) == "play") {
                            playback.openPlaybackViewer();
                        }
					}
				});

		builder.show();
	}

	class PlayerClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{

			Intent startPlayerIntent = new Intent(v.getContext(),
					MusicPlayScreen.class);
			// Request code 0; this class does not override onActivityResult.
			startActivityForResult(startPlayerIntent, 0);

		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {

		debugLog("cursor - oncreateloader - LOADER_ID");

		Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		// NOCASE makes "apple" sort before "Banana"; without it, uppercase titles would come
		// before all lowercase ones.
		String sortOrder = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";

		// With a null selection and arguments, every row in the external audio table is returned.
		return new CursorLoader(this, musicUri, projection, null, null, sortOrder);
	}

	public void populateSongs(Loader<Cursor> loader, Cursor cursor) {

		// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing; all four
		// are in the projection.
		idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		albumIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
		artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
		titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);

		debugLog("----------------------- HERE -------------------****");
		int songIdsCount = cursor.getCount();
		songIds = new long[songIdsCount];

		debugLog("List count: " + songIdsCount);

		// Copies each row's _ID into songIds by position; a 3-row cursor gives an array of length
		// 3. The cursor is left on its last row, and the adapter repositions it as it binds.
		for (int i = 0; i < songIdsCount; i++) {
			cursor.moveToPosition(i);
			int songId = cursor.getInt(idColumn);
			songIds[i] = songId;

		}
		
	    // swapCursor does not close the previous cursor; the loader owns and closes its cursors.
	    adapter.swapCursor(cursor);
	    
        // Reapplies the static position and offset saved by onPause, after the rows exist.
        listView.setSelectionFromTop(scrollPosition, scrollOffset);
	    
	}

	public class SongListAdapter extends SimpleCursorAdapter
	{
		private SongsList activity;

		/**
		 * tab is stored as activity, and the outer imageLoader is filled if initViews has not set
		 * it yet.
		 */
		SongListAdapter(Context musicContext, SongsList tab, int layout, Cursor cursor, String fromColumns[], int[] toViews) {
			super(musicContext, layout, cursor, fromColumns, toViews);
			activity = tab;

			if (imageLoader == null)
			{
				imageLoader = DENONApplication.getImageLoader();
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			View songView = super.newView(context, cursor, parent);
			// A ViewHolder caches the three child views so bindView skips findViewById on reused
			// rows.
			ViewHolder holder = new ViewHolder(songView);
			songView.setBackgroundResource(R.drawable.list_selector);
			songView.setTag(holder);
			return songView;
		}

		@Override
		public long getItemId(int incomingPosition)
		{
			// Returns the position rather than the row's _ID, so the id passed to the click
			// listener is a position.
			return incomingPosition;
		}

		@Override
		public void bindView(View v, Context context, Cursor cursor)
		{

			if (cursor == null)
			{
				debugLog("Cursor is NULL!");
			} else
			{
				ViewHolder holder = (ViewHolder) v.getTag();

				// Views not created by newView may lack a holder, so one is built and attached here.
				if (holder == null)
				{
					holder = new ViewHolder(v);

					holder.firstLineView = (TextView) v.findViewById(R.id.firstLine);
					holder.secondLineView = (TextView) v.findViewById(R.id.secondLine);
					holder.iconView = (ImageView) v.findViewById(R.id.musicmainicon);
					v.setTag(holder);
				}

				// The icon is made visible for every row, since row views are reused across
				// positions.
				holder.iconView.setVisibility(View.VISIBLE);

				songTitle = cursor.getString(titleColumn);
				int songId = cursor.getInt(idColumn);
				int albumId = cursor.getInt(albumIdColumn);
				artistName = cursor.getString(artistColumn);

				debugLog("SONG TITLE: " + songTitle);
				debugLog("SongID: " + songId);
				debugLog("SongArtist: " + artistName);
				debugLog("Album_id " + albumId);

				if (holder.firstLineView != null)
				{
					holder.firstLineView.setVisibility(View.VISIBLE);
					holder.firstLineView.setText(songTitle);
				}

				if(holder.secondLineView != null)
				{
					holder.secondLineView.setVisibility(View.VISIBLE);
					holder.secondLineView.setText(artistName);
				}
				// When albumId is -1, no artwork is requested and the icon keeps whatever image it
				// already shows.
				if (albumId != -1)
				{
					try
					{
						holder.iconView.setVisibility(View.VISIBLE);
						// The album-art URI is the media store's albumart path plus the album id;
						// for example, album 42 gives ".../albumart/42".
						String artworkUri = "content://media/external/audio/albumart/" + albumId;
						// displayImage loads and caches the image off the UI thread and sets it on
						// the view when ready. The catch covers only exceptions thrown by this
						// call, not later load failures.
						imageLoader.displayImage(artworkUri, holder.iconView);

					} catch (Exception e)
					{
						AppLog.error(
								TAG,
								"Problem getting music coverart.");
						holder.iconView.setImageResource(R.drawable.nowplaying_album_missing_cover);
					}
				}
			}
		}

		/**
		 * Holds one row's title line, artist line and cover view, looked up once in the
		 * constructor.
		 */
		private class ViewHolder
		{

			TextView firstLineView;
			TextView secondLineView;
			ImageView iconView;

			public ViewHolder(View view)
			{
				firstLineView = (TextView) view.findViewById(R.id.firstLine);
				secondLineView = (TextView) view.findViewById(R.id.secondLine);
				iconView = (ImageView) view.findViewById(R.id.musicmainicon);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		debugLog("cursor - onLoaderReset");
		// Swapping in null makes the adapter drop its cursor before the loader closes it.
		adapter.swapCursor(null);
	}

}
