/*
 * Shows a lyrics page for the current song in a WebView. onCreate picks the header background,
 * wires the player and share buttons, then starts LyricsFetchTask. The task reads the "artist" and
 * "song" extras on the UI thread and shows a progress dialog. It fetches in the background through
 * LyricsFetcher.getLyrics, then either loads the returned URL or shows an error toast. The
 * progress dialog field is shared by the task, showError and onDestroy, and each of them may
 * dismiss it.
 */
package com.zendanor.denonaudio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.social.AndroidShare;

public class LyricsActivity extends Activity {
	/**
	 * Static, so every instance shares them; onPreExecute writes them before doInBackground reads
	 * them on the worker thread.
	 */
	static String artistName;
	static String songName;
	/**
	 * Null until the task's onPreExecute runs; showError guards its dismiss with a try because it
	 * can be called while this is still null.
	 */
	private Dialog progressDialog;
	ImageView coverImage;
	TextView artistView;
	TextView trackView;
	/**
	 * Built on each share click and read later by the option dialog's item handler.
	 */
	String shareText;
	View shareAnchorView;

	/**
	 * The positions must match the item numbers handled in ShareClickListener: 0 is email, 1 is
	 * text message.
	 */
	final CharSequence[] shareOptions = new CharSequence[2];
	Nowplayingbar nowPlayingBar = new Nowplayingbar();

	@Override
	public void onStart() {
		super.onStart();

		// Nowplayingbar stuff for song cover and meta data
		nowPlayingBar.attach(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lyrics);

		shareOptions[0] = getString(R.string.email);
		shareOptions[1] = getString(R.string.text_message);

		// SET IMAGE BACKGROUND
		LinearLayout actionBarLayout = (LinearLayout) findViewById(R.id.player_header_bg);
		// The background is chosen by comparing the app name with the audio, travel and club
		// strings; when none match, the layout's own background stays.
		if (ContextHolder.getAppContext().getString(R.string.app_name)
				.equals(this.getString(R.string.audio))) {
			actionBarLayout.setBackgroundResource(R.drawable.actionbar_background_mm);
		} else if (ContextHolder.getAppContext().getString(R.string.app_name)
				.equals(this.getString(R.string.travel))) {
			actionBarLayout.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
		} else if (ContextHolder.getAppContext().getString(R.string.app_name)
				.equals(this.getString(R.string.club))) {
			actionBarLayout
					.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
		}

		coverImage = (ImageView) findViewById(R.id.nowplayingbar_cover);
		artistView = (TextView) findViewById(R.id.nowplaying_artist);
		trackView = (TextView) findViewById(R.id.nowplaying_track);
		
		Button playerButton = (Button) findViewById(R.id.gotoplayer_button);
		OnClickListener playerListener = new GotoPlayerListener();
		playerButton.setOnClickListener(playerListener);
		
		ImageButton shareButton = (ImageButton) findViewById(R.id.share_button);
		OnClickListener shareListener = new ShareClickListener();
		shareButton.setOnClickListener(shareListener);
		
		// Only exceptions thrown while starting the task land here; failures during the fetch are
		// handled in onLyricsReady.
		try {
			loadLyrics();
		} catch (Exception e) {
			showError(getString(R.string.lyrics_fail));
		}
	}

	@Override
	protected void onDestroy() {
		// The search dialog goes with the screen; the search's own dismiss then does nothing.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	public void loadLyrics() {
		new LyricsFetchTask().execute();
	}

	/**
	 * Closes any open progress dialog, then shows the given title in a long, vertically centred
	 * custom toast.
	 */
	public void showError(String title) {
		try {
			progressDialog.dismiss();
			AppLog.info("Lyrics Activity", "dismiss #5");
		} catch (Exception e) {
			AppLog.error("Lyrics Activity", "Unable to dismiss progress dialog.");
		}

		// Managed Toast implementation
		LayoutInflater inflater = getLayoutInflater();
		// The toast uses the bad_station layout, so the denon_launch image sits beside the
		// message.
		View layout = inflater.inflate(R.layout.bad_station,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.denon_launch);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(title);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	public class LyricsFetchTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return LyricsFetcher.getLyrics(artistName, songName);
		}

		@Override
		protected void onPreExecute() {

			// Both extras are required, because getExtras() is dereferenced directly; reading them
			// here keeps them on the UI thread before the background fetch starts.
			artistName = getIntent().getExtras().getString("artist");
			songName = getIntent().getExtras().getString("song");

			// This is an indeterminate dialog whose message joins the search text, artist and
			// song, for example "<search> Artist - Song".
			progressDialog = ProgressDialog.show(LyricsActivity.this, null,
					getString(R.string.lyrics_search) + " " + artistName + " - " + songName, true);

		}

		/**
		 * This runs on the UI thread and receives whatever doInBackground returned.
		 */
		protected void onLyricsReady(String lyricsUrl) {
			AppLog.info("Lyrics Activity", "Got Lyrics");
			progressDialog.dismiss();
			// "error" when the song is not found, null when the fetch failed
			if (lyricsUrl == null || lyricsUrl.equals("error")) {
				showError(getString(R.string.lyrics_fail));
				return;
			}
			// the web view is used on the UI thread only
			WebView webView = (WebView) findViewById(R.id.web_engine);
			// JavaScript is switched on before loading, so the lyrics page renders with its
			// scripts.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(lyricsUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			onLyricsReady(result);
		}

	}

	class GotoPlayerListener implements OnClickListener {
		public void onClick(View v) {
			// This opens the music player screen on top of the lyrics screen.
			Intent musicPlayer = new Intent(v.getContext(), MusicPlayScreen.class);
			startActivityForResult(musicPlayer, 0);
		}
	}

	class ShareClickListener implements OnClickListener {
		public void onClick(View v) {
			// The tapped view is kept in shareAnchorView, and the share text is rebuilt from the
			// current track and artist views and the app name.
			shareAnchorView = v;

			shareText = getString(R.string.music_social_listening, trackView.getText(),
					artistView.getText(), getString(R.string.app_name));

			// initialize the select option dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setTitle(getString(R.string.social_options));
			builder.setItems(shareOptions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					@SuppressWarnings("unused")
					AndroidShare as = new AndroidShare();

					if (item == 0) { // email case
						// The text/html type sends the message through the chooser to any app that
						// accepts that type.
						Intent email = new Intent(Intent.ACTION_SEND);
						email.setType("text/html");
						email.putExtra(Intent.EXTRA_SUBJECT,
								getString(R.string.email_subject_line_music));
						email.putExtra(Intent.EXTRA_TEXT, shareText);
						startActivity(
								Intent.createChooser(email,
										getString(R.string.menu_share_email)));
					} else if (item == 1) { // text case
						// request to send a text message

						// create the intent and set parameters
						Uri uri = Uri.parse("smsto:"); // pass in an empty string to
														// allow user to add phone
														// number
						Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
						// The "sms_body" extra pre-fills the message text in the SMS app.
						sms.putExtra("sms_body", shareText);
						startActivity(sms);
					}
				}
			});
			builder.show();
		}
	}

}
