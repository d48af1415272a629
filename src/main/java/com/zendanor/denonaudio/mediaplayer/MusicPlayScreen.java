/*
 * Shows the current track from the playback service and the now-playing bar, and sends transport
 * presses to the service. It binds to the service only when none is bound yet. It refreshes title,
 * album, play state, position and cover on connection, on the metachanged and playstatechanged
 * broadcasts, and on resume. While visible, it updates the position once a second. The static
 * equalizer fields live outside the activity's lifecycle, and instance lets the equalizer reach
 * the visible screen for clip warnings.
 */
package com.zendanor.denonaudio.mediaplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.services.IMediaPlaybackService;
import com.zendanor.denonaudio.utils.MediaUtils;

import java.util.Locale;

/**
 * The player: what is playing, with previous, play/pause and next. It also holds the equalizer
 * state that TabGroupActivity stores and DenonEqualizer reads.
 */
public class MusicPlayScreen extends Activity {
	private static final String TAG = "MusicPlayScreen";
	private static final int POSITION_REFRESH_MS = 1000;

	/** Number of equalizer bands; stored with the on/off state. */
	public static int nBands = 0;
	/**
	 * Static, so the equalizer on/off state outlives any one screen.
	 */
	public static boolean eq_status = false;
	/** Preamp, then band1..band10; null until TabGroupActivity loads the stored values. */
	public static int[] eqPanel10 = null;
	/** Virtualizer, bass boost. */
	public static int[] audioFxArray = new int[2];

	/**
	 * Set in onResume and cleared in onPause, so it is non-null only while a player screen is in
	 * the foreground.
	 */
	private static MusicPlayScreen instance = null;

	/**
	 * Non-null only when this screen made the binding itself.
	 */
	private MediaUtils.ServiceToken token = null;
	/**
	 * Supplies the cover bitmap; title and artist come from Nowplayingbar's static getters.
	 */
	private final Nowplayingbar nowPlayingBar = new Nowplayingbar();
	private final Handler handler = new Handler();

	private ImageView coverView;
	private TextView titleView;
	private TextView artistView;
	private TextView albumView;
	private TextView positionView;
	private TextView durationView;
	private ImageButton playPauseButton;

	/**
	 * The band table DenonEqualizer reads by band number 0..10: preamp and the ten bands, all 0
	 * while nothing is loaded.
	 */
	public static int[] getTable() {
		// When nothing is loaded, each call returns a fresh zeroed array, so writes into it are
		// lost.
		return eqPanel10 != null ? eqPanel10 : new int[11];
	}

	/**
	 * The player while it is shown, else null.
	 */
	public static MusicPlayScreen getInstance() {
		return instance;
	}

	/**
	 * Called by the equalizer, maybe off the UI thread, when a band (0..9) clips.
	 */
	public void set_eq_clip_alert(final int band) {
		// Toasts need the UI thread, so the message is posted there, with band 0..9 shown as
		// 1..10.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MusicPlayScreen.this, getString(R.string.eq_clip_alert, band + 1), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The first refresh with a bound service. Before this, the service is null and
			// showTrack shows no album and the play icon.
			showTrack();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showTrack();
		}
	};

	/** Previous, play/pause and next, through the playback service. */
	private final View.OnClickListener controls = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IMediaPlaybackService service = MediaUtils.sService;
			// Presses are ignored while no service is bound.
			if (service == null) {
				return;
			}
			try {
				if (v.getId() == R.id.player_previous) {
					service.previous();
				} else if (v.getId() == R.id.player_next) {
					service.next();
				} else if (service.isPlaying()) {
					service.pause();
				} else {
					service.play();
				}
			} catch (RemoteException e) {
				AppLog.error(TAG, "controls: %s", e);
			}
		}
	};

	private final Runnable positionUpdater = new Runnable() {
		@Override
		public void run() {
			showPosition();
			// Reposting itself makes a one-second loop that runs until onPause removes it.
			handler.postDelayed(this, POSITION_REFRESH_MS);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_play_screen);

		coverView = (ImageView) findViewById(R.id.player_cover);
		titleView = (TextView) findViewById(R.id.player_title);
		artistView = (TextView) findViewById(R.id.player_artist);
		albumView = (TextView) findViewById(R.id.player_album);
		positionView = (TextView) findViewById(R.id.player_position);
		durationView = (TextView) findViewById(R.id.player_duration);
		playPauseButton = (ImageButton) findViewById(R.id.player_playpause);

		findViewById(R.id.player_previous).setOnClickListener(controls);
		playPauseButton.setOnClickListener(controls);
		findViewById(R.id.player_next).setOnClickListener(controls);

		// When a service is already bound, no connection callback comes, and the first refresh is
		// the showTrack in onResume.
		if (MediaUtils.sService == null) {
			token = MediaUtils.bindToService(this, connection);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Published for set_eq_clip_alert callers only while the screen is resumed.
		instance = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zendanor.denonaudio.metachanged");
		filter.addAction("com.zendanor.denonaudio.playstatechanged");
		// Registered on each resume and unregistered in onPause, so a paused screen receives no
		// updates.
		registerReceiver(statusReceiver, filter);
		showTrack();
		// The first tick comes one second after resume, because showTrack has just shown the
		// position.
		handler.postDelayed(positionUpdater, POSITION_REFRESH_MS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(positionUpdater);
		unregisterReceiver(statusReceiver);
		// Clears instance only if it is still this screen, so a newer instance set in the meantime
		// is kept.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes only a binding this screen made; token is null otherwise.
		MediaUtils.unbindFromService(token);
		token = null;
		super.onDestroy();
	}

	/**
	 * Title and artist are the now-playing bar's lines (for radio: song on air and station).
	 */
	private void showTrack() {
		titleView.setText(Nowplayingbar.getTrack());
		artistView.setText(Nowplayingbar.getArtist());

		String album = null;
		// These defaults leave the album blank and show the play icon when there is no service or
		// a call fails.
		boolean playing = false;
		IMediaPlaybackService service = MediaUtils.sService;
		if (service != null) {
			try {
				album = service.getAlbum();
				playing = service.isPlaying();
			} catch (RemoteException e) {
				AppLog.error(TAG, "showTrack: %s", e);
			}
		}
		albumView.setText(album);
		playPauseButton.setImageResource(playing ? R.drawable.playcontrols_pause : R.drawable.playcontrols_play);
		showPosition();
		// Every refresh starts a new cover task, so several broadcasts in a row each load the
		// cover.
		new CoverTask().execute();
	}

	private void showPosition() {
		// -1 remains when there is no service or a call fails, and formatTime shows it as empty.
		long position = -1;
		long duration = -1;
		IMediaPlaybackService service = MediaUtils.sService;
		if (service != null) {
			try {
				// The binder's getDuration gives the position and getPosition the duration.
				position = service.getPosition();
				duration = service.getDuration();
			} catch (RemoteException e) {
				AppLog.error(TAG, "showPosition: %s", e);
			}
		}
		positionView.setText(formatTime(position));
		durationView.setText(formatTime(duration));
	}

	/**
	 * m:ss, or empty for -1 (radio, or nothing prepared).
	 */
	private static String formatTime(long ms) {
		if (ms < 0) {
			return "";
		}
		long seconds = ms / 1000;
		// 125500 ms gives 125 s, shown as 2:05; Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Loads the cover off the UI thread, since radio art is downloaded.
	 */
	private class CoverTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			return nowPlayingBar.getCoverBitmap(getApplicationContext());
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap shows the missing-cover image, so the previous track's cover does not
			// stay on screen.
			if (result != null) {
				coverView.setImageBitmap(result);
			} else {
				coverView.setImageResource(R.drawable.nowplaying_album_missing_cover);
			}
		}
	}
}
