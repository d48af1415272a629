/*
 * Shows one artist's songs from the device media store as a list with a leading "add all songs"
 * row, and lets the user play or queue one song or all of them through MediaUtils. onCreate
 * queries the songs into a static cursor, and the adapter, getAllSongIds and the click handlers
 * all read that same cursor and count. onStart fills the header, the album cover and the
 * now-playing bar, and also sets the flag without which the adapter leaves rows unfilled. A search
 * dialog hands a wildcard-wrapped query to a search tab in the parent TabGroupActivity, and the
 * scroll position is saved on pause and restored on resume.
 */
package com.zendanor.denonaudio.musicactivities;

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
import android.provider.MediaStore;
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

public class SongsForArtistListActivity extends ListActivity {
	String searchQueryString = null;
	/**
	 * Static, so the saved scroll position outlives this instance and is shared by every instance
	 * of this screen until onBackPressed resets it to zero.
	 */
	static int savedListPosition = 0, savedListOffset = 0;
	MediaUtils musicUtils;
	InputMethodManager inputMethodManager;
	EditText searchInput;
	Button cancelButton;
	String currentSongTitle, currentSongId;
	Intent playIntent;
	TextView nowPlayingArtistView, nowPlayingTrackView;
	ImageView nowPlayingCover;
	String selectedArtist;
	/**
	 * lastSelectedIndex starts at -1, and albumId holds the first song's album, which picks the
	 * header cover; the three *Index fields cache cursor column positions found once in onCreate.
	 */
	int lastSelectedIndex = -1, albumId, artistId, durationIndex, albumIdIndex,
			titleIndex;
	/**
	 * Holds five labels; the index of the label the user taps is passed as is to
	 * musicUtils.queueTracks, so their order must match what that method expects.
	 */
	final CharSequence[] menuItems = new CharSequence[5];
	Nowplayingbar nowPlayingBar = new Nowplayingbar();
	ImageLoader imageLoader;
	/**
	 * Static cursor and count shared by the adapter, getAllSongIds and the click handlers; each
	 * reader moves its position, so no caller can assume where it stands.
	 */
	static Cursor songCursor;
	static int songCount;
	/**
	 * Gate for SongListAdapter.getView: rows are filled only while this is 1, which onStart sets
	 * and onBackPressed clears.
	 */
	int listReady = 0;
	Button gotoPlayerButton;

	/**
	 * Refreshes the bar asynchronously: the task reads the artist, track and cover off the UI
	 * thread and then sets them on the views.
	 */
	public void refreshNowPlayingBar() {
		startNowPlayingTask();
	}

	private void startNowPlayingTask() {
		new NowPlayingUpdateTask().execute();
	}

	@Override
	public void onStart() {
		super.onStart();
		nowPlayingBar.attach(this);
		refreshNowPlayingBar();
		TextView navigationText = (TextView) findViewById(R.id.navigation);
		navigationText.setText(selectedArtist);

		TextView textView;
		textView = (TextView) findViewById(R.id.selectedArtist);
		textView.setText(selectedArtist);

		// Rows are drawn only after this point, so list items appear once the activity is started
		// rather than during onCreate.
		listReady = 1;
		// Cover art
		try {
			final Uri baseUri = Uri.parse("content://media/external/audio/albumart");
			// Appends the albumId taken from the first song in onCreate to the album-art base URI;
			// if the artist has no songs, albumId stays 0.
			Uri filePathUri = ContentUris.withAppendedId(baseUri, albumId);
			// A decode that returns null leaves the cover unchanged, while an exception, for
			// example from a URI with no art behind it, falls through to the missing-cover image
			// below.
			Bitmap bm = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(filePathUri));
			if (bm != null) {
				ImageView mainIcon = (ImageView) findViewById(R.id.selectedAlbum_cover);
				if (mainIcon != null) {
					mainIcon.setImageBitmap(Bitmap.createScaledBitmap(bm, 150,
							150, true));
				}
			}
		} catch (Exception e) {
			ImageView mainIcon = (ImageView) findViewById(R.id.selectedAlbum_cover);
			mainIcon.setImageResource(R.drawable.nowplaying_album_missing_cover);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Save list position
		savedListPosition = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		savedListOffset = (v == null) ? 0 : v.getTop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.info("SongsForArtistList", "**** ONRESUME ****");

		getListView().setSelectionFromTop(savedListPosition, savedListOffset);
	}

	@Override
	public boolean onSearchRequested() {
		showSearchDialog();
		return true;
	}

	public void openSearchResults(String input) {
		// Wraps the input in percent signs, so "abba" is sent as "%abba%".
		String searchQuery = "%" + input + "%";

		// Show a results activity
		Intent musicSearchIntent = new Intent(getParent(), MusicSearchActivity.class);
		// The cast assumes this activity runs inside a TabGroupActivity; the results open as a new
		// tab there instead of as a separate activity.
		TabGroupActivity activity = (TabGroupActivity) getParent();
		musicSearchIntent.putExtra("searchtext", searchQuery);
		activity.startTab("MusicSearchActivity", musicSearchIntent);

	}

	/**
	 * Looks up the input method service lazily and keeps it for later calls.
	 */
	private InputMethodManager getInputMethodManager() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		return inputMethodManager;
	}

	private void showSearchDialog() {
		// Built on the parent activity's context, since this list lives inside a tab group; the
		// override only logs keys before passing them on unchanged.
		searchInput = new EditText(getParent()) {

			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				AppLog.info("SongsForArtistList", "Returning SUPER - key--> "
						+ keyCode + " ---  " + event);
				return super.onKeyPreIme(keyCode, event);
			}

		};

		searchInput.setMaxLines(1);
		searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		int orientation = ResourcesHolder.getResources().getConfiguration().orientation;
		boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Only in portrait does the keyboard pop up on its own: the focus listener posts
		// showSoftInput so it runs after focus has settled, and requestFocus then triggers that
		// listener.
		if (!landscape) {
			logStep("SHOW KEYBOARD!");
			searchInput
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							searchInput.post(new Runnable() {

								@Override
								public void run() {
									getInputMethodManager().showSoftInput(
											searchInput, InputMethodManager.SHOW_IMPLICIT);
								}
							});
						}
					});
			searchInput.requestFocus();
		}

		logStep("SEARCH INPUT - 1");
		AlertDialog.Builder builder = new ThemedAlertDialogBuilder(getParent());
		builder.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
		builder.setCancelable(true);
		builder.setView(searchInput);
		builder.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						logStep("SEARCH INPUT - 2");
						Editable val = searchInput.getText();
						// Input that is empty or only whitespace just hides the keyboard and
						// closes the dialog; any other text first opens the search results.
						if (val.toString().trim().length() == 0) {
							logStep("SEARCH INPUT - 3");
							getInputMethodManager().hideSoftInputFromWindow(
									searchInput.getWindowToken(), 0); // hide
																		// keyboard
							dialog.cancel(); // close dialog
						} else {
							logStep("SEARCH INPUT - 4");
							openSearchResults(val.toString());
							getInputMethodManager().hideSoftInputFromWindow(
									searchInput.getWindowToken(), 0); // hide
																		// keyboard
							dialog.cancel(); // close dialog
						}
					}
				});
		builder.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						logStep("SEARCH INPUT - 5");
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		final Button positiveButton = dialog
				.getButton(DialogInterface.BUTTON_POSITIVE);
		// Kept in a field so dismissKeyboardAndDialog can close this dialog later by clicking it.
		cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

		// Pressing Enter acts like tapping OK; the ACTION_DOWN check stops the matching key-up
		// from submitting a second time.
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				logStep("SEARCH INPUT - 6");
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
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
		// Closing the dialog and keyboard on rotation means no search dialog stays open across the
		// configuration change.
		dismissKeyboardAndDialog();
	}

	/**
	 * Both checks matter because this runs on back or rotation even when no search dialog was ever
	 * opened, leaving cancelButton and searchInput null.
	 */
	private void dismissKeyboardAndDialog() {
		AppLog.info("SongsForArtistList", "HIDEKEYBOARD & EDITTEXT");
		if (cancelButton != null) {
			AppLog.info("SongsForArtistList", "NO BUTTON - click");
			cancelButton.performClick();
		} else {
			AppLog.info("SongsForArtistList", "NO BUTTON - NULL!");
		}

		if (searchInput != null) {
			AppLog.info("SongsForArtistList", "KEYBOARD DISMISS");
			getInputMethodManager().hideSoftInputFromWindow(
					searchInput.getWindowToken(), 0); // hide
														// keyboard
		} else {
			AppLog.info("SongsForArtistList",
					"KEYBOARD OR EDITTEXT NOT THERE!");
		}
	}

	@Override
	public void onBackPressed() {
		AppLog.error("SongsForArtistList", "** ON BACK **");
		dismissKeyboardAndDialog();
		super.onBackPressed();
		// Zeroing the gate and the static scroll fields means the next opening of this screen
		// starts at the top instead of where this one was left.
		listReady = 0;
		savedListPosition = 0;
		savedListOffset = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listplaceholder);
		AppLog.debug("SongsForArtistList", "ON CREATE");
		musicUtils = DENONApplication.getMediaUtils();

		menuItems[0] = getString(R.string.play_now);
		menuItems[1] = getString(R.string.play_next);
		menuItems[2] = getString(R.string.add_to_queue);
		menuItems[3] = getString(R.string.replace_queue);
		menuItems[4] = getString(R.string.cancel);

		ImageView img = (ImageView) findViewById(R.id.image);
		// Picks the action bar background by comparing the app name with three brand strings; if
		// none matches, the image keeps its layout default.
		if (ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.audio))) {
			img.setBackgroundResource(R.drawable.actionbar_background_mm);
		} else if (ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.travel))) {
			img.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
		} else if (ContextHolder.getAppContext().getString(R.string.app_name).equals(getString(R.string.club))) {
			img.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
		}

		nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
		nowPlayingArtistView = (TextView) findViewById(R.id.nowplaying_artist);
		nowPlayingTrackView = (TextView) findViewById(R.id.nowplaying_track);

		gotoPlayerButton = (Button) findViewById(R.id.gotoplayer_button);
		gotoPlayerButton.setOnClickListener(new PlayerClickListener());

		ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
		searchButton.setOnClickListener(new SearchClickListener());

		Button enqueueButton = (Button) findViewById(R.id.enqueue_button);
		enqueueButton.setOnClickListener(new EnqueueClickListener());

		// Expects the launching intent to carry the artist name and id extras; without any extras,
		// getExtras returns null and this line throws.
		Bundle passedInData = getIntent().getExtras();
		selectedArtist = passedInData.getString("selectedartist");
		artistId = passedInData.getInt("selectedartistid");

		String[] projection = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.DURATION };

		// Selects only this artist's songs, sorted by title regardless of case; loadInBackground
		// is called directly, so the query runs right here, before the adapter is built.
		android.support.v4.content.CursorLoader loader = new android.support.v4.content.CursorLoader(
				ContextHolder.getAppContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Audio.Media.ARTIST_ID + " = "
						+ Integer.toString(artistId), null,
				MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");

		songCursor = loader.loadInBackground();

		// The count is fixed at load time; the adapter and getAllSongIds size themselves from it,
		// not from later cursor changes.
		songCount = songCursor.getCount();

		SongListAdapter adapter = new SongListAdapter(getApplicationContext());
		setListAdapter(adapter);
		getListView().setCacheColorHint(Color.TRANSPARENT);

		durationIndex = songCursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
		albumIdIndex = songCursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
		titleIndex = songCursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);

		// The header shows the cover of the first song's album.
		if (songCursor.moveToFirst()) {
			albumId = songCursor.getInt(albumIdIndex);
		}
	}

	/**
	 * Walks the shared cursor from row 0 to songCount - 1 and copies each _ID, read as an int and
	 * widened to long; with no songs it returns an empty array, and afterwards the cursor rests on
	 * the last row.
	 */
	public static long[] getAllSongIds() {
		long[] songIds = new long[songCount];
		long id;
		int idIndex;
		for (int i = 0; i < songCount; i++) {
			songCursor.moveToPosition(i);
			idIndex = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			id = songCursor.getInt(idIndex);
			songIds[i] = id;
		}
		return songIds;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// List row 0 is the "add all songs" header, so song rows are off by one: tapping row 3
		// reads cursor row 2.
		if (position > 0) {
			// Called for its side effect: getItem moves the cursor and sets currentSongId and
			// currentSongTitle, which the dialog title and the queue call below depend on.
			final String selectedValue = ((String) getListAdapter().getItem(
					position - 1));
			playIntent = new Intent(v.getContext(), MusicPlayScreen.class);

			AppLog.error("SongsForArtistList", "**TODO** This is where we put our new PLAY command!");

			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle(currentSongTitle);
			builder.setItems(menuItems,
					new DialogInterface.OnClickListener() {
						// This position is the index of the tapped menu label, not the list row;
						// it shadows the outer parameter.
						public void onClick(DialogInterface dialog, int position) {
							// Queues only the song whose id getItem stored; parseInt turns the
							// string id back into a number.
							long[] selectedSongs = { Integer
									.parseInt(currentSongId) };
							String response = musicUtils.queueTracks(
									position, selectedSongs);
							if (response == "play") {
								musicUtils.openPlaybackViewer();
							}
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			playAllSongs();
		}
	}

	/**
	 * Kept as a field so the dialog listener, which runs later, reads the ids gathered when the
	 * dialog opened.
	 */
	long[] allSongIdsPlay;

	/**
	 * Gathers every id of this artist and offers the same five actions as a single song; the
	 * header row and the enqueue button both lead here.
	 */
	public void playAllSongs() {
		allSongIdsPlay = getAllSongIds();
		long[] allSongIds = allSongIdsPlay;

		playIntent = new Intent(getApplicationContext(), MusicPlayScreen.class);
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(getString(R.string.add_all_songs));
		builder.setItems(menuItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				String response = musicUtils.queueTracks(position,
						allSongIdsPlay);
				if (response == "play") {
					musicUtils.openPlaybackViewer();
				}
			}
		});
		builder.show();
	}

	class PlayerClickListener implements
			android.view.View.OnClickListener {
		public void onClick(View v) {
			Intent launchPlayer = new Intent(v.getContext(),
					MusicPlayScreen.class);
			startActivityForResult(launchPlayer, 0);
		}
	}

	class SearchClickListener implements
			android.view.View.OnClickListener {
		public void onClick(View v) {
			onSearchRequested();
		}
	}

	class EnqueueClickListener implements
			android.view.View.OnClickListener {
		public void onClick(View v) {
			playAllSongs();
		}
	}

	private class NowPlayingUpdateTask extends
			AsyncTask<Void, Void, Bitmap> {

		private String artistText = null;
		private String trackText = null;
		private Bitmap coverBitmap = null;

		@Override
		protected void onPreExecute() {
			AppLog.info("SongsForArtistList", "Updating Now Playing Bar...");
			// Looks the views up again on the UI thread before the background work starts, so
			// onPostExecute writes to this activity's current views.
			nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
			nowPlayingArtistView = (TextView) findViewById(R.id.nowplaying_artist);
			nowPlayingTrackView = (TextView) findViewById(R.id.nowplaying_track);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Runs off the UI thread, so the cover bitmap can be built without blocking the list.
			artistText = Nowplayingbar.getArtist();
			trackText = Nowplayingbar.getTrack();

			if (nowPlayingBar == null) {
				nowPlayingBar = new Nowplayingbar();
			}

			if (nowPlayingBar != null) {
				coverBitmap = nowPlayingBar.getCoverBitmap(ContextHolder.getAppContext());
			}

			return coverBitmap;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Each value is applied only when it and its view are present, so a null artist, track
			// or cover keeps what the bar showed before.
			if (artistText != null && nowPlayingArtistView != null) {
				nowPlayingArtistView.setText(artistText);
			}
			if (trackText != null && nowPlayingTrackView != null) {
				nowPlayingTrackView.setText(trackText);
			}
			if (result != null && nowPlayingCover != null) {
				nowPlayingCover.setImageBitmap(result);
			}

			AppLog.info("SongsForArtistList",
					"DONE ***** Updating Now Playing Bar.");
		}

	}

	/**
	 * Presents songCount + 1 rows: row 0 is the header and row n shows cursor row n - 1; views are
	 * filled only once onStart has set listReady.
	 */
	public class SongListAdapter extends BaseAdapter {
		public SongListAdapter(Context c) {
			if (imageLoader == null) {
				imageLoader = DENONApplication.getImageLoader();
			}
		}

		public int getCount() {
			return songCount + 1;
		}

		/**
		 * Expects a cursor row index, not a list row; besides returning the file path, it stores
		 * that row's id and title into the activity fields.
		 */
		public Object getItem(int position) {
			int fileNameIndex = songCursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			songCursor.moveToPosition(position);
			final String fullFilePath = songCursor.getString(fileNameIndex);

			int songIdIndex = songCursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			currentSongId = songCursor.getString(songIdIndex);

			// This gets the title.
			int nameIndex = songCursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			currentSongTitle = songCursor.getString(nameIndex);

			return fullFilePath;
		}

		/**
		 * Uses the list position as the id; the media store _ID is not used here.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the row's child views in the row's tag, so a recycled view skips repeated
		 * findViewById calls.
		 */
		class ViewHolder {
			TextView firstLineView, secondLineView;
			ImageView mainIconView;
			ImageView tuneInIconView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView; // change the name, so 'view' can always
										// refer to newest view

			if (listReady == 1) {
				ViewHolder holder;

				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.musiclistitem,
							null);

					// set values for view's widgets

					holder = new ViewHolder();

					holder.firstLineView = (TextView) view
							.findViewById(R.id.firstLine);
					holder.secondLineView = (TextView) view
							.findViewById(R.id.secondLine);
					holder.mainIconView = (ImageView) view
							.findViewById(R.id.musicmainicon);
					holder.tuneInIconView = (ImageView) view
							.findViewById(R.id.tuneinicon);

					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				String rowTitle = "";
				String rowSubTitle = "";
				// -1 marks "no album art to load"; the header row never changes it, so its main
				// icon is hidden further down.
				int albumId = -1;

				view.setBackgroundResource(R.drawable.list_selector);

				// Header
				if (position == 0) {
					rowTitle = getString(R.string.add_all_songs);
					if (holder.secondLineView != null) {
						holder.secondLineView.setVisibility(View.GONE);
					}
					// Set icon
					holder.mainIconView.setVisibility(View.GONE);
					holder.tuneInIconView.setVisibility(View.VISIBLE);
					holder.tuneInIconView
							.setBackgroundResource(R.drawable.icon_enqueue);
					view.setBackgroundResource(R.drawable.row_header);
				} else {
					// Turns the list row into a cursor row, so every cursor read below uses the
					// song index.
					position = position - 1;
					view.setBackgroundResource(R.drawable.list_selector);
					holder.secondLineView.setVisibility(View.VISIBLE);
					holder.mainIconView.setVisibility(View.VISIBLE);
					holder.tuneInIconView.setVisibility(View.GONE);

					try {
						int albumIdIndex = songCursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
						int artistIndex = songCursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);

						// If any read in this block throws, the artist subtitle stays empty and
						// albumId may stay -1, which hides the cover.
						songCursor.moveToPosition(position);
						songCursor.getInt(durationIndex);
						albumId = songCursor.getInt(albumIdIndex);
						rowSubTitle = songCursor.getString(artistIndex);
					} catch (Exception e) {
						AppLog.debug("SongsForArtistList", "No artist");
						rowSubTitle = "";
					}
					try {
						songCursor.moveToPosition(position);
						rowTitle = songCursor.getString(titleIndex);
					} catch (Exception e) {
						AppLog.debug("SongsForArtistList", "No title");
					}
				}

				if (holder.firstLineView != null) {
					holder.firstLineView.setText(rowTitle);
				}
				if (holder.secondLineView != null) {
					holder.secondLineView.setText(rowSubTitle);
				}
				// Passes the album-art content URI for the song's album to the shared ImageLoader;
				// if that call throws, the missing-cover image is shown.
				if (albumId != -1) {
					try {
						String filePath = "content://media/external/audio/albumart/"
								+ albumId;
						imageLoader.displayImage(filePath,
								holder.mainIconView);
					} catch (Exception e) {
						AppLog.error("SongsForArtistList", "Problem getting music coverart.");
						holder.mainIconView
								.setImageResource(R.drawable.nowplaying_album_missing_cover);
					}
				} else {
					ImageView mainIcon = (ImageView) view.findViewById(R.id.musicmainicon);
					mainIcon.setVisibility(View.GONE);
				}
			}
			// Returns the view unchanged while listReady is not 1, so rows drawn before onStart
			// come back unfilled.
			return view;
		}
	}

	// Step logging for the search dialog is disabled.
	private static void logStep(String string) {
	}
}
