/*
 * Shows the device's audio playlists in a list inside a tab group, with a now-playing bar and a
 * search dialog. onCreate binds the views and starts PlaylistLoader. On a background thread the
 * loader calls queryPlaylists, which keeps only playlists that have members and takes a cover from
 * the first member whose album has artwork. On the UI thread it then builds a PlaylistAdapter.
 * Tapping a row opens that playlist's songs through the parent TabGroupActivity, and a long press
 * asks for confirmation before passing the id to mediaUtils and reloading. The scroll position is
 * kept in static fields across pause and resume and cleared on back, while NowPlayingLoader
 * refreshes artist, track and cover on every start.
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
import android.text.InputType;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ResourcesHolder;
import com.zendanor.denonaudio.ThemedAlertDialogBuilder;
import com.zendanor.denonaudio.model.RadioStation;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.tabs.TabGroupActivity;
import com.zendanor.denonaudio.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PlaylistActivity extends ListActivity {

	MediaUtils mediaUtils;
	/**
	 * Set by queryPlaylists to the member count of the last playlist scanned and reset to 0 in
	 * getView; the counts shown on rows come from each RadioStation instead.
	 */
	int songCount = 0;

	/* Store the position of the list item highlighted */
	static int savedFirstVisible = 0;
	/**
	 * Pixel offset of the first visible row's top from the list's top, 0 when no row exists; both
	 * fields are static, so they outlive a recreated activity and are shared by every instance.
	 */
	static int savedTop = 0;

	/**
	 * Columns asked of the playlists table; queryPlaylists reads only NAME and _ID, by the indexes
	 * stored below.
	 */
	static final String[] PROJECTION = new String[] {
		MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME,
		"_ID"
	};

	/**
	 * Column indexes filled by queryPlaylists from the playlist cursor before any of its rows are
	 * read.
	 */
	int nameColumn;
	int idColumn;

	private PlaylistAdapter adapter;

	Nowplayingbar nowPlayingBar = new Nowplayingbar();
	ImageLoader imageLoader;

	ImageView nowPlayingCover;
	TextView nowPlayingArtist;
	TextView nowPlayingTrack;
	Button gotoPlayerButton;

	private void log(final String remark) {
	}

	/**
	 * Each call starts a fresh NowPlayingLoader, because an AsyncTask instance can be executed
	 * only once.
	 */
	public void refreshNowPlayingBar() {
		startNowPlayingTask();
	}

	private void startNowPlayingTask() {
		new NowPlayingLoader().execute(new Void[0]);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Attached on every start; the refresh that follows reloads artist, track and cover into
		// the bar's views.
		nowPlayingBar.attach(this);
		refreshNowPlayingBar();

		// The cover bar in the shared layout is hidden on this screen, and the navigation label is
		// set to the playlists title.
		findViewById(R.id.thesongscoverbar).setVisibility(View.GONE);
		((TextView) this.findViewById(R.id.navigation)).setText(this.getString(R.string.playlists));
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Remember which item was highlighted & where it was on the screen
		savedFirstVisible = listView.getFirstVisiblePosition();
		// getChildAt(0) is the first visible row, and its top is negative when the row is partly
		// scrolled off, e.g. -20 for 20 pixels hidden; an empty list gives null, stored as 0.
		final View v = listView.getChildAt(0);
		savedTop = v == null ? 0 : v.getTop();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// listView was bound in onCreate through initViews, so it is non-null here; if loading has
		// not finished the list is still empty, and showPlaylists applies the position again.
		AppLog.info("Playlist Activity", "**** ONRESUME ****");

		// Set to previous state when the screen last paused
		listView.setSelectionFromTop(savedFirstVisible, savedTop);
	}

	@Override
	public boolean onSearchRequested() {

		// Returning true marks the request as handled, so this activity's own dialog is shown
		// instead of the system search.
		showSearchDialog();
		return true;
	}

	public void launchSearch(final String filter) {

		// The filter is wrapped in % on both sides, e.g. "rock" becomes "%rock%", and is passed to
		// MusicSearchActivity under the extra "searchtext".
		final String searchTextStr = "%" + filter + "%";

		final Intent i = new Intent(PlaylistActivity.this.getParent(), MusicSearchActivity.class);
		// Requires this activity to be hosted by a TabGroupActivity; the search screen is started
		// through the parent's startTab, not startActivity.
		final TabGroupActivity parentActivity = (TabGroupActivity) PlaylistActivity.this.getParent();
		i.putExtra("searchtext", searchTextStr);
		parentActivity.startTab("MusicSearchActivity", i);
	}

	private EditText searchField;
	InputMethodManager inputMethodManager;
	Button cancelButton;

	/**
	 * Fetched once on first use and cached for later show and hide calls.
	 */
	private InputMethodManager getInputMethod() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return inputMethodManager;
	}

	private void showSearchDialog() {

		// The field is built with the parent's context, the same context the dialog builder uses
		// below; onKeyPreIme only logs and defers to the default handling.
		searchField = new EditText(PlaylistActivity.this.getParent()) {
			@Override
			public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
				AppLog.info("Playlist Activity", "Returning SUPER - key--> " + keyCode + " --- " + " " + event);
				return super.onKeyPreIme(keyCode, event);
			}
		};

		searchField.setMaxLines(1);
		searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// The keyboard is pushed up only in portrait; in landscape the field is not focused here
		// and the user taps it.
		final boolean isLandscape = ResourcesHolder.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		if (!isLandscape) {

			log("SHOW KEYBOARD!");

			searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View v, final boolean hasFocus) {

					// Posting moves showSoftInput to a later pass of the UI thread, after
					// dialog.show() below has put the field into a window; requestFocus fires this
					// listener before that.
					searchField.post(new Runnable() {
						@Override
						public void run() {
							getInputMethod().showSoftInput(searchField,
									InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}
			});

			searchField.requestFocus();
		}

		log("SEARCH INPUT - 1");
		final AlertDialog.Builder alert = new ThemedAlertDialogBuilder(PlaylistActivity.this.getParent());

		alert.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
		alert.setCancelable(true);
		alert.setView(searchField);
		alert.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {

						log("SEARCH INPUT - 2");
						final Editable value = searchField.getText();
						final String valueString = value.toString();

						// Whitespace-only input, e.g. "   ", just hides the keyboard and closes
						// the dialog; any other text goes to launchSearch untrimmed.
						if (valueString.trim().length() == 0) {
							log("SEARCH INPUT - 3");
							getInputMethod().hideSoftInputFromWindow(searchField.getWindowToken(), 0);
							dialog.cancel();
						} else {
							log("SEARCH INPUT - 4");
							launchSearch(value.toString());
							getInputMethod().hideSoftInputFromWindow(searchField.getWindowToken(), 0);
							dialog.cancel();
						}
					}
				});

		alert.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						log("SEARCH INPUT - 5");
						dialog.cancel();
					}
				});

		// The dialog is shown before its buttons are fetched, because getButton returns them only
		// once the dialog has been shown.
		final AlertDialog dialog = alert.create();
		dialog.show();

		// handle pressing of keyboard enter key
		final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Kept so hideKeyboard can close the dialog later, on rotation or on back.
		cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

		searchField.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(final View v, final int keyCode, final KeyEvent event) {

				log("SEARCH INPUT - 6");

				boolean handled;

				// Only the key-down of Enter clicks OK, so its key-up cannot submit a second time;
				// every other key returns false and reaches the field as usual.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					okButton.performClick();
					handled = true;
				} else {
					log("SEARCH INPUT - 7");
					handled = false;
				}

				return handled;
			}
		});
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A rotation closes any open search dialog and its keyboard.
		hideKeyboard();
	}

	private void hideKeyboard() {

		AppLog.info("Playlist Activity", "HIDEKEYBOARD & EDITTEXT");

		// Clicking the saved cancel button closes the search dialog through its own cancel
		// handler; it stays null until the dialog has been shown once.
		if (cancelButton != null) {
			AppLog.info("Playlist Activity", "NO BUTTON - click");
			cancelButton.performClick();
		} else {
			AppLog.info("Playlist Activity", "NO BUTTON - NULL!");
		}

		if (searchField != null) {
			AppLog.info("Playlist Activity", "KEYBOARD DISMISS");
			getInputMethod().hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		} else {
			AppLog.info("Playlist Activity", "KEYBOARD OR EDITTEXT NOT THERE!");
		}
	}

	@Override
	public void onBackPressed() {

		AppLog.error("Playlist Activity", "** ON BACK **");
		hideKeyboard();
		// The parent handles back first; the saved position is then cleared, so a later visit
		// starts at the top of the list.
		super.onBackPressed();

		// reset the saved list position
		savedFirstVisible = 0;
		savedTop = 0;

	}

	ListView listView;

	/**
	 * Picks the header background by comparing app_name with the audio, travel and club strings;
	 * no match keeps the layout's default. It also binds the now-playing views, both buttons and
	 * listView, which onPause, onResume and the loader rely on.
	 */
	private void initViews() {
		final ImageView headerImage = (ImageView) findViewById(R.id.image);
		if (getString(R.string.app_name).equals(getString(R.string.audio))) {
			headerImage.setBackgroundResource(R.drawable.actionbar_background_mm);
		} else if (getString(R.string.app_name).equals(getString(R.string.travel))) {
			headerImage.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
		} else if (getString(R.string.app_name).equals(getString(R.string.club))) {
			headerImage.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
		}

		nowPlayingCover = (ImageView) this.findViewById(R.id.nowplayingbar_cover);
		nowPlayingArtist = (TextView) this.findViewById(R.id.nowplaying_artist);
		nowPlayingTrack = (TextView) this.findViewById(R.id.nowplaying_track);
		gotoPlayerButton = (Button) this.findViewById(R.id.gotoplayer_button);
		gotoPlayerButton.setOnClickListener(new GotoPlayerListener());

		final ImageButton searchButton = (ImageButton) this.findViewById(R.id.search_button);
		searchButton.setOnClickListener(new SearchButtonListener());

		listView = (ListView) this.findViewById(android.R.id.list);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.listplaceholder);

		AppLog.debug("Playlist Activity", "ON CREATE");

		mediaUtils = DENONApplication.getMediaUtils();
		imageLoader = DENONApplication.getImageLoader();

		initViews();

		// The loader gets the application context, which PlaylistAdapter later uses as its
		// context.
		new PlaylistLoader(ContextHolder.getAppContext()).execute(new Void[] { null });
	}

	/**
	 * Holds the members cursor of the playlist being scanned; each one is closed before the next
	 * playlist's cursor is opened.
	 */
	Cursor cursor = null;

	/**
	 * Runs off the UI thread from PlaylistLoader.doInBackground and returns the same list it
	 * stores in playlists.
	 */
	public ArrayList<RadioStation> queryPlaylists() {

		AppLog.info("Playlist Activity", "WE ARE SCANNING PLAYLISTS!");

		// A new list, filled here and handed to a new adapter on the UI thread; the shown one stays as it is.
		playlists = new ArrayList<RadioStation>();

		final Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		// Sorted by name ignoring case, e.g. "abba" before "Beatles".
		final Cursor playlistCursor = ContextHolder.getAppContext().getContentResolver()
				.query(uri, PROJECTION, null, null, MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE ASC");

		try {
			nameColumn = playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
			idColumn = playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
		} catch (final Exception ex) {
			AppLog.debug("PlaylistActivity", "bad query");
		}

		songCount = 0;

		while (playlistCursor.moveToNext()) {

			final String name = playlistCursor.getString(nameColumn);
			final int id = playlistCursor.getInt(idColumn);
			Uri playlistUri = null;

			/* CHECK THE SONGS TO SEE IF ANY OF THEM HAVE ALBUM COVER ARTWORK */

			final String[] memberProjection = new String[] {
					MediaStore.Audio.Playlists.Members.AUDIO_ID,
					MediaStore.Audio.Playlists.Members._ID,
					MediaStore.Audio.Playlists.Members.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.TITLE
			};

			// Members of one playlist on external storage, addressed by the playlist's numeric id.
			final Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);

			cursor = ContextHolder.getAppContext().getContentResolver().query(membersUri, memberProjection, null, null, null);

			/* AT LEAST ONE ALBUM COVER */
			final int albumIdColumn = cursor.getColumnIndexOrThrow("album_id");
			// Member count of this playlist; a count of 0 keeps the playlist out of the result
			// below.
			final int counter = cursor.getCount();

			songCount = counter;
			boolean haveOneAlbumArt = false;

			// Walks the members until one album yields an artwork URI. E.g. albums 5 (no art) then
			// 9 (art): 5 gives null, 9 gives a URI, and the loop ends keeping it. When no member
			// has art, the last lookup's null remains, so the row gets no cover.
			if (cursor.moveToFirst()) {

				// Right now we only need the first one with an actual image!

				do {
					final long albumId = cursor.getInt(albumIdColumn);
					log("album_ID =============== " + albumId);

					playlistUri = mediaUtils.getArtworkUri(albumId);

					haveOneAlbumArt = playlistUri != null ? true : false;
					log("have a cover?..." + haveOneAlbumArt);

				} while (!cursor.isClosed() && cursor.moveToNext() && !haveOneAlbumArt);
			}

			cursor.close();

			/* NOW ADD THE PLAYLIST */
			if (counter > 0) {
				// Only playlists with members get a row; the id and cover URI travel with the
				// RadioStation to the click handlers and the adapter.
				final RadioStation playlist = new RadioStation();
				playlist.setTitle(name);
				playlist.setCount(counter);
				playlist.setId(id);
				playlist.setUri(playlistUri);

				log("Setting ++ Playlist: " + name +
						" -- with count: " + songCount +
						" -- ID: " + id);

				log("Setting ++ Playlist Art URI: " + playlistUri);
				playlists.add(playlist);
			}
		}
		log("Returning playlistArrayList");

		playlistCursor.close();
		return playlists;
	}

	/**
	 * Starts a new load; notifyDataSetChanged redraws the current adapter right away, and the
	 * finished load then installs a new adapter with the fresh list.
	 */
	public void reloadPlaylists() {
		new PlaylistLoader(ContextHolder.getAppContext()).execute(new Void[] { null });

		if (adapter != null) {

			adapter.notifyDataSetChanged();

			if (listView != null) {
				listView.setCacheColorHint(Color.TRANSPARENT);
			}
		} else {
			log("mAdapter was NULL!");
		}
	}

	/**
	 * Replaced by queryPlaylists on each load and read by the click handlers by row position, so
	 * its rows line up with the adapter's once the latest load has finished.
	 */
	private ArrayList<RadioStation> playlists = new ArrayList<RadioStation>();

	/**
	 * Raw AsyncTask: doInBackground runs queryPlaylists off the UI thread and onPostExecute builds
	 * the adapter on it; the casts rely on the result being that ArrayList.
	 */
	private class PlaylistLoader extends AsyncTask {
		private Context context;

		@Override
		protected void onPreExecute() {
		}

		public PlaylistLoader(final Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(final Object[] params) {
			return loadPlaylists((Void[]) params);
		}

		@Override
		protected void onPostExecute(final Object result) {
			showPlaylists((ArrayList<RadioStation>) result);
		}

		protected ArrayList<RadioStation> loadPlaylists(final Void... params) {
			return queryPlaylists();
		}

		protected void showPlaylists(final ArrayList<RadioStation> result) {

			log("RESULT: " + result);
			log("Is result = null? --- " + (result == null));
			log("result size = " + result.size());

			// result is normally the list queryPlaylists also stored in playlists, so the
			// placeholder with id 0 becomes the single row; getView draws it as "No Playlists"
			// when its count is not positive. No click listeners are set in this branch.
			if (result.size() <= 0) {

				final RadioStation placeholder = new RadioStation();
				placeholder.setId(0L);
				playlists.add(placeholder);

				adapter = new PlaylistAdapter(context, R.layout.musiclistitem, result);
				listView.setCacheColorHint(Color.TRANSPARENT);

				listView.setAdapter(adapter);

			} else {

				adapter = new PlaylistAdapter(context, R.layout.musiclistitem, result);
				listView.setCacheColorHint(Color.TRANSPARENT);
				// The adapter is set before the saved position is restored, so the position has
				// rows to apply to.
				listView.setAdapter(adapter);

				// Set to previous state when the screen last paused
				listView.setSelectionFromTop(savedFirstVisible, savedTop);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View v, final int position,
							final long id) {

						log("CLICK!");

						final String playlistName = playlists.get(position).getTitle();
						// The playlist id is stored in the id field. The placeholder row's 0
						// fails the check below.
						final int playlistId = (int) playlists.get(position).getId();

						// E.g. playlist id 12 named "Road" starts SongsForPlaylistActivity with
						// "Road" and 12 as extras, through the parent's startTab.
						if (playlistId > 0) {

							final Intent i = new Intent(getParent(), SongsForPlaylistActivity.class);
							i.putExtra("selectedplaylist", playlistName);
							i.putExtra("playlistid", playlistId);
							final TabGroupActivity parentActivity = (TabGroupActivity) getParent();
							parentActivity.startTab("SongsForPlaylistActivity", i);
						}
					}
				});

				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(final AdapterView<?> parent, final View v, final int position, final long id) {

						log("LONG CLICK!");

						// The handler returns true in every case, so a long press never also fires
						// the click.
						final int playlistId = (int) playlists.get(position).getId();

						if (playlistId > 0) {
							AlertDialog.Builder builder;

							final String playlistIdString = String.valueOf(playlistId);

							if (playlistIdString != null) {

								builder = new AlertDialog.Builder(PlaylistActivity.this.getParent());
								builder.setMessage(getString(R.string.delete_playlist_confirmation))
										.setCancelable(false)
										.setPositiveButton(getString(R.string.yes),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(final DialogInterface dialog, final int id) {

														// After the confirmed call, the list is reloaded so
														// the change shows up.
														mediaUtils.queueOption(0, playlistIdString);
														reloadPlaylists();
													}
												})
										.setNegativeButton(getString(R.string.no),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(final DialogInterface dialog, final int id) {
														dialog.cancel();
													}
												});

								builder.create();
								builder.show();
							}
						}
						return true;
					}
				});
			}
		}
	}

	/**
	 * Keeps its own reference to the list it was built with and inflates musiclistitem rows;
	 * getItem and getItemId both go by position.
	 */
	public class PlaylistAdapter extends ArrayAdapter {

		private ArrayList<RadioStation> playlistItems;

		@Override
		public Object getItem(final int position) {
			return getPlaylistItem(position);
		}

		public PlaylistAdapter(final Context context, final int textViewResourceId,
				final ArrayList<RadioStation> items) {

			super(context, textViewResourceId, items);

			log("In the adapter");

			this.playlistItems = items;
		}

		public RadioStation getPlaylistItem(final int byPosition) {
			return playlistItems.get(byPosition);
		}

		@Override
		public long getItemId(final int pos) {
			// Row ids are positions, so the id passed to the listeners equals the position.
			return pos;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View v = convertView;
			log("1");

			ViewHolder holder;

			// A new row is inflated once and its child views are cached in a ViewHolder tag; a
			// recycled row reuses that holder instead of searching again.
			if (convertView == null) {

				log("2");

				// ON FIRST LOAD OF A VIEW, HERE WE MAP OUT VARIABLES...

				final LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.musiclistitem, null);

				holder = new ViewHolder();
				holder.titleView = (TextView) v.findViewById(R.id.firstLine);
				holder.subtitleView = (TextView) v.findViewById(R.id.secondLine);
				holder.iconView = (ImageView) v.findViewById(R.id.musicmainicon);
				holder.rowLayout = (LinearLayout) v.findViewById(R.id.musiclistlayout);

				v.setTag(holder);

			} else {

				log("3");
				holder = (ViewHolder) v.getTag();
			}

			// The selector background is set again on every bind, recycled rows included.
			v.setBackgroundResource(R.drawable.list_selector);

			log("4");

			songCount = 0;
			final RadioStation currentItem = playlistItems.get(position);

			if (currentItem != null) {

				// Rows with members show the title and the count as text, e.g. 14 members shows
				// "14".
				if (currentItem.getCount() > 0) {

					// IF PLAYLIST, ON FIRST LOAD OF A ROW FILL IN WITH
					// INFORMATION...

					if (holder.rowLayout != null) {
						holder.rowLayout.setVisibility(View.VISIBLE);
					}

					if (holder.titleView != null) {
						holder.titleView.setVisibility(View.VISIBLE);
						holder.titleView.setText(currentItem.getTitle());
					}

					if (holder.subtitleView != null) {
						holder.subtitleView.setVisibility(View.VISIBLE);
						holder.subtitleView.setText(Integer.toString(currentItem.getCount()));
					}

					if (holder.iconView != null) {
						holder.iconView.setVisibility(View.VISIBLE);

						// ImageLoader fetches the cover from the URI only when queryPlaylists
						// found one for this playlist.
						if (currentItem.getUri() != null) {

							final String artistArtWorkString = currentItem.getUri().toString();
							log("Artwork = " + artistArtWorkString);
							imageLoader.displayImage(artistArtWorkString, holder.iconView);
						}
					}

					log("We are showing playlist: " + currentItem.getTitle());
					log("Playlist has this many songs: " + currentItem.getCount());

				} else {

					// placeholder row shown when there are no playlists

					AppLog.error("Playlist Activity", "DEBUG: No playlists!");

					if (holder.rowLayout != null) {
						holder.rowLayout.setVisibility(View.VISIBLE);
					}

					if (holder.titleView != null) {
						holder.titleView.setText("No Playlists");
					}

					if (holder.subtitleView != null) {
						holder.subtitleView.setVisibility(View.GONE);
					}

					if (holder.iconView != null) {

						holder.iconView.setVisibility(View.GONE);
					}

				}
			} else {
				log("Playlist found, but song count was 0! We are not going to show this in the list.");
			}

			return v;
		}

		/**
		 * Cached child views of one row; any of them is null if the layout lacks that id, hence
		 * the null checks in getView.
		 */
		class ViewHolder {
			TextView titleView;
			TextView subtitleView;
			ImageView iconView;
			LinearLayout rowLayout;
		}
	}

	/**
	 * Reads artist and track from Nowplayingbar's static getters and the cover bitmap from
	 * nowPlayingBar off the UI thread, then writes them into the bar's views on the UI thread.
	 */
	private class NowPlayingLoader extends AsyncTask {

		private String artistName = null;
		private String trackName = null;

		private Bitmap coverBitmap = null;

		@Override
		protected void onPreExecute() {

			AppLog.info("Playlist Activity", "Updating Now Playing Bar...");

			// Looked up again on the UI thread before the background work starts, so
			// showNowPlaying writes to this activity's current views.
			nowPlayingCover = (ImageView) PlaylistActivity.this
					.findViewById(R.id.nowplayingbar_cover);
			nowPlayingArtist = (TextView) PlaylistActivity.this
					.findViewById(R.id.nowplaying_artist);
			nowPlayingTrack = (TextView) PlaylistActivity.this
					.findViewById(R.id.nowplaying_track);
		}

		@Override
		protected Object doInBackground(final Object[] params) {
			return loadNowPlaying((Void[]) params);
		}

		@Override
		protected void onProgressUpdate(final Object[] values) {
			reportProgress((Void[]) values);
		}

		@Override
		protected void onPostExecute(final Object result) {
			showNowPlaying((Bitmap) result);
		}

		protected Bitmap loadNowPlaying(final Void... params) {

			artistName = Nowplayingbar.getArtist();
			trackName = Nowplayingbar.getTrack();

			if (nowPlayingBar == null) {
				nowPlayingBar = new Nowplayingbar();
			}

			if (nowPlayingBar != null) {
				coverBitmap = nowPlayingBar.getCoverBitmap(ContextHolder.getAppContext());
			}

			return coverBitmap;
		}

		protected void showNowPlaying(final Bitmap result) {

			// Each view changes only when both the value and the view exist, so a null track keeps
			// the text shown before.
			if (artistName != null && nowPlayingArtist != null) {
				nowPlayingArtist.setText(artistName);
			}
			if (trackName != null && nowPlayingTrack != null) {
				nowPlayingTrack.setText(trackName);
			}

			if (result != null && nowPlayingCover != null) {
				nowPlayingCover.setImageBitmap(result);
			}

			final String TAG = "Playlist Activity";
			AppLog.info(TAG, "DONE ***** Updating Now Playing Bar.");
		}

		protected void reportProgress(final Void... params) {
		}
	}

	/**
	 * The on-screen search button opens the same dialog as the device's search key.
	 */
	class SearchButtonListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			onSearchRequested();
		}
	}

	class GotoPlayerListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			final Intent i = new Intent(v.getContext(), MusicPlayScreen.class);
			// MusicPlayScreen is started with request code 0 from the context of the tapped view.
			startActivityForResult(i, 0);
		}
	}
}
