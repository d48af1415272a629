/*
 * Shows the artists that have tracks in one media-store genre as a list headed by an "All albums"
 * row, and opens the next screen inside the parent tab group when a row is tapped. onCreate runs
 * one query over the genre's members, grouped by artist, into artistCursor. For each artist row
 * the adapter runs a second query for that artist's albums in the genre, which gives the album
 * count and a cover. A background task fills the now-playing bar on every start, and a search
 * dialog hands a wildcard pattern to the search tab. The scroll position is kept in static fields,
 * so every instance shares it and it outlives a single activity.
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
import android.provider.MediaStore.Audio.Genres;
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
import com.zendanor.denonaudio.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ArtistForGenreListActivity extends ListActivity {
	/**
	 * One row per artist in the genre, opened in onCreate; the adapter and the click handler both
	 * read it by moving to a row index.
	 */
	Cursor artistCursor;
	/**
	 * Holds the album query of whichever row getView is building; each artist row replaces it, and
	 * the cover loop closes it.
	 */
	Cursor albumCursor;
	String genreId;
	String selectedGenreName;

	/**
	 * Number of artist rows; the adapter shows one more row than this, for the leading "All
	 * albums" entry.
	 */
	int artistCount;

	int artistNameColumn;
	int artistIdColumn;

	/**
	 * Static, so the saved scroll position carries across instances until onBackPressed resets it.
	 */
	static int savedFirstVisible = 0;
	static int savedTopOffset = 0;

	ImageView nowPlayingCover;
	TextView nowPlayingArtistView;
	TextView nowPlayingTrackView;
	Button gotoPlayerButton;

	ImageLoader imageLoader;
	MediaUtils albumArtResolver;

	String pendingSearchText = null;
	int selectedPosition = -1;
	InputMethodManager inputMethodManager;
	EditText 			searchEditText;
    Button 				negativeButton;
	Nowplayingbar nowPlayingBar = new Nowplayingbar();
	/**
	 * albumCount is reset at the start of every getView call and decides the row's subtitle text.
	 */
	int coverCount = 0;
	int albumCount = 0;

	public void refreshNowPlaying() {
		startNowPlayingTask();
	}

	/**
	 * Reads the now-playing artist, track and cover off the UI thread, then writes them into the
	 * bar's views on the UI thread.
	 */
	private class NowPlayingTask extends AsyncTask<Void, Void, Object> {
		private String artistName = null;
		private String trackName = null;
		private Bitmap coverBitmap = null;

		@Override
		protected Object doInBackground(Void... params) {
			return loadNowPlaying(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showNowPlaying((Bitmap) result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			handleProgress(values);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the views are looked up again before
			// any result is shown.
			AppLog.info("ArtistForGenreList",  "Updating Now Playing Bar...");
			nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
			nowPlayingArtistView = (TextView) findViewById(R.id.nowplaying_artist);
			nowPlayingTrackView = (TextView) findViewById(R.id.nowplaying_track);
		}

		/**
		 * Runs on a worker thread; artist and track go into fields because showNowPlaying reads
		 * them later, after only the bitmap is passed back.
		 */
		protected Bitmap loadNowPlaying(Void... params) {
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

		/**
		 * Each view is set only when its value is present, so a missing value leaves the view
		 * showing what it had before.
		 */
		protected void showNowPlaying(Bitmap result) {
			if ((artistName != null) && (nowPlayingArtistView != null))
				nowPlayingArtistView.setText(artistName);

			if ((trackName != null) && (nowPlayingTrackView != null))
				nowPlayingTrackView.setText(trackName);

			if ((result != null) && (nowPlayingCover != null))
				nowPlayingCover.setImageBitmap(result);

			AppLog.info("ArtistForGenreList",  "DONE ***** Updating Now Playing Bar.");
		}

		protected void handleProgress(Void... params) {
		}
	}

	private void startNowPlayingTask() {
		new NowPlayingTask().execute();
	}


	class SearchClickListener implements View.OnClickListener {
		public void onClick(View view) {
			onSearchRequested();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		nowPlayingBar.attach(this);
		refreshNowPlaying();
		findViewById(R.id.thesongscoverbar).setVisibility(View.GONE);
		((TextView) findViewById(R.id.navigation)).setText(selectedGenreName);
		// onStart restores the row with a zero offset; onResume runs afterwards and applies the
		// saved pixel offset as well.
		getListView().setSelectionFromTop(savedFirstVisible, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the first visible row and how far its top is scrolled, so onResume can return to
		// the same place.
		savedFirstVisible = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    // An empty list has no child views, so the offset falls back to 0.
	    savedTopOffset = (v == null) ? 0 : v.getTop();

	}

	@Override
	protected void onResume(){
		super.onResume();
    AppLog.info("ArtistForGenreList", "**** ONRESUME ****");
    getListView().setSelectionFromTop(savedFirstVisible, savedTopOffset);
	}

	@Override
	public boolean onSearchRequested() {
		showSearchDialog();
		return true;
	}

	class PlayClickListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent gotoplayer = new Intent(view.getContext(), MusicPlayScreen.class);
			startActivityForResult(gotoplayer, 0);
		}
	}

	public void launchSearch(String searchkey) {
		// Wraps the text for a substring LIKE match, for example "abba" becomes "%abba%".
		String searchtext = "%" + searchkey + "%";
		Intent searchIntent = new Intent(getParent(), MusicSearchActivity.class);
		// The cast requires this activity to be hosted by a TabGroupActivity; the search screen
		// opens as a tab in that group.
		TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		searchIntent.putExtra("searchtext", searchtext);
		parentActivity.startTab("MusicSearchActivity", searchIntent);
	}

	private InputMethodManager getInputMethodManager() {
        // The service is looked up once and cached for the dialog and for dismissKeyboard.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

	private void showSearchDialog() {
		// The input field uses the parent activity as its context, the same context the dialog
		// builder below uses.
		searchEditText = new EditText(getParent()) {
			@Override
            public boolean onKeyPreIme (int keyCode, KeyEvent event) {
				AppLog.info("ArtistForGenreList", "Returning SUPER - key--> " + keyCode + " ---  " + event);
				return super.onKeyPreIme (keyCode, event);
            }
        };
		searchEditText.setMaxLines(1);
		searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		boolean isLandscape = (ResourcesHolder.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		// The keyboard is raised only in portrait; in landscape the field is neither focused nor
		// given a keyboard here.
		if (!isLandscape)
		{
			debugTrace("SHOW KEYBOARD!");

			searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					// post delays showSoftInput until the field's queued UI work has run; it is
					// requested on any focus change, losing focus included.
					searchEditText.post(new Runnable(){
						public void run() {
							// show the virtual keyboard
							getInputMethodManager().showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}
			});
			searchEditText.requestFocus();
		}
		debugTrace("SEARCH INPUT - 1");
		AlertDialog.Builder builder = new ThemedAlertDialogBuilder(getParent());
		builder.setTitle(ContextHolder.getAppContext().getString(R.string.music_search_hint));
		builder.setCancelable(true);
		builder.setView(searchEditText);
		builder.setPositiveButton(ContextHolder.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				debugTrace("SEARCH INPUT - 2");
				Editable value = searchEditText.getText();
				// Input that is empty or only whitespace just closes the dialog and keyboard and
				// starts no search.
				if (value.toString().trim().length() == 0) {
					debugTrace("SEARCH INPUT - 3");
			    	getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
					dialog.cancel();
				} else {
					debugTrace("SEARCH INPUT - 4");
    	            launchSearch(value.toString());
    	            getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
					dialog.cancel();
				}
			}
		});
		builder.setNegativeButton(ContextHolder.getAppContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                debugTrace("SEARCH INPUT - 5");
                dialog.cancel();
            }
        });
		AlertDialog alert = builder.create();
		alert.show();
        // The dialog's buttons exist only after show(), which is why they are fetched here rather
        // than before create().
        final Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        // Kept in a field so dismissKeyboard can cancel the dialog on back or on a configuration
        // change.
        negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
		searchEditText.setOnKeyListener(new EditText.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter goes through the OK button, so it gets the same empty check and keyboard
                // hiding; returning true consumes the key, and any other key is left to the field.
                boolean skipFurtherProcessing = false;
                debugTrace("SEARCH INPUT - 6");
                // only act on key-down, not on key-up
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    positiveButton.performClick();
                    skipFurtherProcessing = true;
                }
                else
                {
                	debugTrace("SEARCH INPUT - 7");
                }
                return skipFurtherProcessing;
            }
        });
	}

	/**
	 * Row 0 is the fixed "All albums" entry, and row n shows artist row n - 1 of artistCursor.
	 */
	public class ArtistAdapter extends BaseAdapter {

		public ArtistAdapter(Context context) {
			super();

			if (imageLoader == null) {
				imageLoader = DENONApplication.getImageLoader();
			}
		}

		@Override
		public int getCount() {
			// For example, 5 artists give 6 rows.
			return artistCount + 1;
		}

		@Override
		public Object getItem(int position) {
	        // Takes a cursor row index rather than a list position; onListItemClick subtracts 1
	        // before calling this.
	        artistCursor.moveToPosition(position);
	        return artistCursor.getString(artistIdColumn);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	      class RowHolder {
	        TextView titleView;
	        TextView subtitleView;
	        ImageView iconView;
	      }

	      @Override
	      public View getView(int position, View convertView, ViewGroup parent) {
	        View row=convertView;

	        RowHolder holder;

	        if (row == null) {
	          LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	          row=inflater.inflate(R.layout.musiclistitem, null);
	          holder=new RowHolder();
	          holder.titleView=(TextView)row.findViewById(R.id.firstLine);
	          holder.subtitleView=(TextView)row.findViewById(R.id.secondLine);
	          holder.iconView=(ImageView)row.findViewById(R.id.musicmainicon);

	          row.setTag(holder);
	        } else {
	          holder=(RowHolder)row.getTag();
	        }

	      row.setBackgroundResource(R.drawable.list_selector);
	      String name = null;
	      boolean have_albums = false;
	      // Reset for each row, so row 0 and any row whose album query fails show no count.
	      albumCount = 0;

	      if (position == 0) {
	    	  name = getString(R.string.all_albums);
	          if (holder.iconView != null) {
	                holder.iconView.setVisibility(View.GONE);
	            }
	          if (holder.subtitleView != null) {
	                holder.subtitleView.setVisibility(View.GONE);
	            }
	      } else {
	          // A recycled view may come from row 0 with its icon and subtitle hidden, so
	          // visibility is restored for every artist row.
	          holder.iconView.setVisibility(View.VISIBLE);
	          holder.titleView.setVisibility(View.VISIBLE);
	          holder.subtitleView.setVisibility(View.VISIBLE);

	          try {
					artistCursor.moveToPosition(position - 1);
					name = artistCursor.getString(artistNameColumn);
					String artistId = artistCursor.getString(artistIdColumn);

					Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(Genres.EXTERNAL_CONTENT_URI, genreId), "members");
					String[] projection =  new String[] {"album", "album_id", "artist_id"};

					// The condition closes the provider's parentheses and adds a grouping, so with
					// artistId 42 it reads "artist_id = 42) GROUP BY (album_id" and returns one
					// row per album of this artist in this genre.
					String where = ("artist_id" + " = " + artistId) + ") GROUP BY (" + "album_id";
					CursorLoader cursorLoader = new CursorLoader(ContextHolder.getAppContext(), uri, projection, where, null, null);

					// Runs the query synchronously while the row is being built, and then counts
					// the albums.
					albumCursor = cursorLoader.loadInBackground();
					albumCount = albumCursor.getCount();
					have_albums = true;
				} catch (Exception e) {
					name = getString(R.string.unknown_artist);
					AppLog.debug("ArtistForGenreList", "No artist");
					have_albums = true;
				}
	      }

	      if (holder.titleView != null) {
	            holder.titleView.setText(name);
	        }

	      if (holder.subtitleView != null) {
				// For example, 1 gives "1 " plus the singular album string, 3 gives "3 " plus the
				// plural, and 0 clears the text.
				if (albumCount == 0) {
					holder.subtitleView.setText("");
				} else if (albumCount == 1) {
					holder.subtitleView.setText(  Integer.toString(albumCount) + " " + getString(R.string.album));
				} else if (albumCount > 1) {
					holder.subtitleView.setText(  Integer.toString(albumCount) + " " + getString(R.string.albums));
				}
			}

	      // Only artist rows reach this; row 0 leaves have_albums false and gets no cover.
	      if (have_albums == true) {
		      coverCount = 0;
		      try {
				if ( albumCursor.moveToPosition(0) == true) {
					boolean bitmap_found = false;
					int albumIdColumn;
					int album_local_id;
					Uri uri = null;

					// Walks the albums until one has artwork: with 3 albums where only the second
					// has art, the first sets the placeholder, the second loads its image, and the
					// loop stops on the following move; the last album ends the loop either way.
					do {
						albumIdColumn = albumCursor.getColumnIndexOrThrow("album_id");
						album_local_id = albumCursor.getInt(albumIdColumn);

						  uri = albumArtResolver.getArtworkUri(album_local_id);

						if (uri != null) {
							holder.iconView.setVisibility(View.VISIBLE);
							holder.iconView.setTag(uri);
							// The image loader fills the icon from the URI, and the URI is kept as
							// the view's tag.
							imageLoader.displayImage(uri.toString(), holder.iconView);
							bitmap_found = true;
						} else {
							holder.iconView.setImageResource(R.drawable.nowplaying_album_missing_cover);
						}
						AppLog.info("ArtistForGenreList", "have a cover?..." + bitmap_found);
						if (albumCursor.isClosed() == false) {
							if (albumCursor.moveToNext() == true) {
								if (bitmap_found == true) {
									break;
								}
							} else {
								break;
							}
						} else {
							break;
						}

					} while (true);
				}
				// Closed after the loop, however it ended, so each row's album cursor is released
				// before the next row replaces the field.
				albumCursor.close();
				} catch (Exception e) {
					// Any failure in the cover lookup, the album query included, leaves the
					// placeholder cover.
					holder.iconView.setImageResource(R.drawable.nowplaying_album_missing_cover);
				}
		      AppLog.info("ArtistForGenreList", "m_albumlist_count = " + albumCount);

	      }

	      return(row);
		}
	}

	/**
	 * Needs the "genreid" int and "selectedgenre" string extras; the genre id is kept as text
	 * because it is used as a URI path segment and parsed back when passed on.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listplaceholder);

		AppLog.debug("ArtistForGenreList", "ON CREATE");

		albumArtResolver = DENONApplication.getMediaUtils();
		imageLoader = DENONApplication.getImageLoader();

		ImageView topImage = (ImageView) findViewById(R.id.image);

		// The header background is picked by comparing the app name with three variant names; if
		// none match, the layout's default stays.
		if (getString(R.string.app_name).equals(getString(R.string.audio))) {
			topImage.setBackgroundResource(R.drawable.actionbar_background_mm);
		} else if (getString(R.string.app_name).equals(getString(R.string.travel))) {
			topImage.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
		} else if (getString(R.string.app_name).equals(getString(R.string.club))) {
			topImage.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
		}

		nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
		nowPlayingArtistView = (TextView) findViewById(R.id.nowplaying_artist);
		nowPlayingTrackView = (TextView) findViewById(R.id.nowplaying_track);
		gotoPlayerButton = (Button) findViewById(R.id.gotoplayer_button);
		gotoPlayerButton.setOnClickListener(new PlayClickListener());

		ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
		searchButton.setOnClickListener(new SearchClickListener());

		genreId = Integer.toString(getIntent().getExtras().getInt("genreid"));
		selectedGenreName = getIntent().getExtras().getString("selectedgenre");

		Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(Genres.EXTERNAL_CONTENT_URI, genreId), "members");
		String[] projection =  new String[] { "artist", "artist_id", "album", "album_id"  };

		// The same parentheses trick as the album query: a true condition followed by GROUP BY
		// artist_id, so each artist appears once.
		String selection = "1) GROUP BY (artist_id";

		try {
			CursorLoader cursorLoader =
			new CursorLoader(ContextHolder.getAppContext(), uri, projection, selection, null, null);

			// The query runs synchronously here; the column indexes are read once and reused for
			// every row and click.
			artistCursor = cursorLoader.loadInBackground();
			artistNameColumn = artistCursor.getColumnIndexOrThrow("artist");
			artistIdColumn = artistCursor.getColumnIndexOrThrow("artist_id");
		} catch (Exception e) {
			AppLog.debug("ArtistForGenreList", "bad query");
		}

		// A failed query leaves no cursor: the list then shows only its "All albums" row.
		artistCount = (artistCursor == null) ? 0 : artistCursor.getCount();
		setListAdapter(new ArtistAdapter(getApplicationContext()));

		// A transparent cache colour hint lets the background show through while the list scrolls.
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	public void onBackPressed() {
	    AppLog.error("ArtistForGenreList", "** ON BACK **");
	    // The search dialog and keyboard are closed before leaving; the scroll fields are cleared
	    // afterwards so the next opening of this list starts at the top.
	    dismissKeyboard();
	    super.onBackPressed();
	    savedFirstVisible = 0;
	    savedTopOffset = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Closes any open search dialog and keyboard whenever the configuration change is
	    // delivered to this activity.
	    dismissKeyboard();
	}


	private void dismissKeyboard() {
	    AppLog.info("ArtistForGenreList", "HIDEKEYBOARD & EDITTEXT");
	    // Clicking the stored Cancel button runs the dialog's cancel handler, which closes the
	    // dialog.
	    if (negativeButton != null) {
            AppLog.info("ArtistForGenreList", "NO BUTTON - click");
	        negativeButton.performClick();
	    } else {
	        AppLog.info("ArtistForGenreList", "NO BUTTON - NULL!");
	    }
	    if (searchEditText != null) {
	        AppLog.info("ArtistForGenreList", "KEYBOARD DISMISS");
	        getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
	    } else {
	        AppLog.info("ArtistForGenreList", "KEYBOARD OR EDITTEXT NOT THERE!");
	    }
	}


	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (position > 0) {
		// For example, tapping list position 3 reads artist row 2, matching how getView lays out
		// the rows.
		String selectedArtistId = (String) getListAdapter().getItem(position - 1);
		String selected_artist;
		int column_artist = artistCursor.getColumnIndexOrThrow("artist");
		artistCursor.moveToPosition(position - 1);
		selected_artist = artistCursor.getString( column_artist );

		Intent intent = new Intent(getParent(), AlbumForArtistGenreListActivity.class );
		intent.putExtra("genreid", Integer.parseInt(genreId));
		// selectedArtistId is the artist_id column text, so it must parse as an int.
		intent.putExtra("artistid", Integer.parseInt(selectedArtistId));
		intent.putExtra("selectedartist", selected_artist);
		TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		parentActivity.startTab("AlbumsForArtistGenreListActivity", intent);
		} else {
			// The "All albums" row opens the album list for the whole genre in place of a single
			// artist.
			Intent intent = new Intent(getParent(), AlbumsForGenreActivity.class );
			intent.putExtra("genreid", Integer.parseInt(genreId));
			intent.putExtra("selectedgenre", selectedGenreName);

			TabGroupActivity parentActivity = (TabGroupActivity)getParent();
			parentActivity.startTab("AlbumsForGenreActivity", intent);
		}
	}

	// trace output is disabled
	private static void debugTrace(final String text) {
	}
}
