/*
 * Runs audio playback as an Android service. It plays local tracks and internet radio streams
 * through an FFmpegPlayer wrapped in PlayerWrapper, and keeps the play queue both as an in-memory
 * id array and as a MediaStore playlist. Commands arrive through onStartCommand intents, a
 * registered command receiver, notification buttons and the ServiceBinder stub, and they end in
 * play, pause, stop, handleNextTrack, handlePreviousTrack or the queue methods. Player callbacks
 * and audio focus changes become numbered messages on playerHandler, which advances tracks, ducks
 * the volume and recovers from errors on the main thread. State such as playlist, playPos, cursor,
 * playing and radioIsSource is shared by these paths and read back by the getters that fill each
 * notifyChange broadcast, notification and widget update. For radio, a Timer polls the stream's
 * artist and title through MetadataTask, and an idle handler stops the service a minute after
 * playback ends while no client is bound.
 */
package com.zendanor.denonaudio.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.CursorLoader;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.PrefsActivity;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.audiofx.AudioEffects;
import com.zendanor.denonaudio.bean.UriBean;
import com.zendanor.denonaudio.bluetooth.MediaButtonIntentReceiver;
import com.zendanor.denonaudio.handlers.UriHandlers;
import com.zendanor.denonaudio.mediaplayer.FFmpegPlayer;
import com.zendanor.denonaudio.mediaplayer.Metadata;
import com.zendanor.denonaudio.mediaplayer.MetadataListener;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.mediaplayer.Station;
import com.zendanor.denonaudio.music.Nowplayingbar;
import com.zendanor.denonaudio.provider.MediaContract;
import com.zendanor.denonaudio.radio.IP_Builder;
import com.zendanor.denonaudio.radio.RadioCoverArtActivity;
import com.zendanor.denonaudio.radio.RadioMetadataReader;
import com.zendanor.denonaudio.radio.RadioWorker;
import com.zendanor.denonaudio.utils.BluetoothTask;
import com.zendanor.denonaudio.utils.ImageCache;
import com.zendanor.denonaudio.utils.MediaUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Listens for preference changes to the radio info setting, and implements MetadataListener so tag
 * results are written back into the track table. As a BluetoothTaskListener it replaces the queue
 * once a paired device's URI has been resolved.
 */
public class MediaPlaybackService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener,
		MetadataListener, BluetoothTask.BluetoothTaskListener {
	private static final String TAG = "MediaPlaybackService";

	static boolean queuePlayRequested = false;

	/**
	 * Static so the ServiceBinder's audio effect methods can reach it directly. It is created in
	 * onCreate and set to null in onDestroy, which is why many methods check it for null.
	 */
	private static PlayerWrapper multiPlayer;

	/**
	 * Chooses between the radio and local branches of the getters, openPath and handleNextTrack.
	 * ServiceBinder.openPath sets it, and it is restored from the "sourceisradio" preference.
	 */
	private static boolean radioIsSource;
	/**
	 * Row buffer for bulkInsert. It is reused across chunks and reallocated only when a chunk's
	 * length differs from the last one.
	 */
	private static ContentValues[] bulkValues = null;
	/**
	 * Cached number of rows in the queue playlist, refreshed by queueSize() at most call sites
	 * that change the queue.
	 */
	static int queueSize = 0;
	/**
	 * One-based position of the track last handed to playTrack or found by changeQueue.
	 */
	static int playedIndex = 1;
	/**
	 * Last stream title read by MetadataTask; a new title triggers a cover art lookup.
	 * ServiceBinder writes marker strings here when a station opens or a refresh is requested, so
	 * the next title compares as different unless it equals the marker.
	 */
	static String lastTitle = null;
	IP_Builder ipBuilder;
	RadioCoverArtActivity coverArtActivity;
	RadioWorker radioWorker;
	Nowplayingbar nowPlayingBar;
	protected RadioMetadataReader radioMetadataReader;
	/**
	 * Gate read by MetadataTask.lookup: stopTask clears it, and lookupMetadata sets it only while
	 * playing. It is one field shared by every task, so any task's stopTask silences all of them
	 * until it is set again.
	 */
	private boolean running = true;
	/**
	 * Runs MetadataTimerTask after 3 s and then every 10 s. A new Timer is created each time
	 * polling restarts, because a cancelled java.util.Timer cannot schedule again.
	 */
	Timer timer;
	TelephonyManager telephonyManager;
	private MediaUtils mediaUtils;
	private SharedPreferences prefs;
	private ComponentName mediaButtonReceiver;
	private RemoteControlHandle remoteControl;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Identifier of the external storage volume. It is saved next to the queue and refreshed on
	 * each mount.
	 */
	private int cardId;
	/**
	 * Row of the current track, positioned on its first row; the title, artist, album and id
	 * getters read from it. Null means no track row is loaded. It is closed before every
	 * replacement.
	 */
	private Cursor cursor;
	/**
	 * Cleared by stopPlayback. The metadata timer passes it to lookupMetadata as the stream URL.
	 */
	private String currentPath; // current media being played
	private MetadataTask metadataTask;
	private Handler mainHandler;

	/**
	 * Draws the skip count among unplayed tracks in the shuffle branch of handleNextTrack.
	 */
	private final ShuffleSelector shuffleSelector = new ShuffleSelector();
	/**
	 * Shuffle mode 1 makes next and previous use history. Any non-zero value also makes saveState
	 * store history.
	 */
	private int shuffleMode = 0;
	/**
	 * Repeat mode 1 replays the current track when it ends, 2 wraps from the last track to the
	 * first, and 0 stops after the last track.
	 */
	private int repeatMode = 0;
	private int mediaMountCount = 0;

	/**
	 * Track ids of the queue. Its length is the capacity and is usually larger than
	 * playlistLength, because each fill allocates twice the needed size.
	 */
	private long[] playlist = null;
	private int playlistLength = 0;
	/**
	 * Queue positions already played in shuffle mode. handleNextTrack pushes onto its end and
	 * handlePreviousTrack pops from it.
	 */
	private Vector<Integer> history = new Vector<Integer>(100);
	/**
	 * Index into playlist of the current track, -1 until something has been queued.
	 */
	private int playPos = -1;
	/**
	 * Copied into playPos when the player reports message 7.
	 */
	private int nextPos = -1;
	private final RandomShuffler randomShuffler = new RandomShuffler();
	/**
	 * Count of consecutive failed opens; handleFailedPlayback stops auto-retrying once it reaches
	 * the queue length.
	 */
	private int failCount = 0;

	/**
	 * Columns for MediaStore lookups in openFile and openPath and for the metadata reload. The
	 * first one is aliased to _id, so getLong(0) yields the track id.
	 */
	private String[] projection = new String[] { "audio._id AS _id", AudioColumns.ARTIST, AudioColumns.ALBUM,
			AudioColumns.TITLE, AudioColumns.DATA, AudioColumns.MIME_TYPE, AudioColumns.ARTIST_ID,
			AudioColumns.ALBUM_ID, AudioColumns.IS_PODCAST, AudioColumns.BOOKMARK, AudioColumns.DURATION };

	private BroadcastReceiver mediaMountReceiver = null;

	/**
	 * Passed to stopSelf, which then stops the service only if no newer start request has arrived
	 * since.
	 */
	private int lastStartId = -1;
	/**
	 * True while a client is bound. The idle stop and the metadata timer both hold off or stop
	 * based on it.
	 */
	private boolean bound = false;
	/**
	 * The service's own play state: play sets it, and pause and stopPlayback(true) clear it.
	 * isPlaying returns it without asking the player.
	 */
	private boolean playing = false;
	private boolean errorToastShown = false;
	/**
	 * False after storage is ejected; saveState writes nothing while it is false.
	 */
	private boolean mediaAvailable = true;
	/**
	 * True only after a transient focus loss paused playing audio. A later focus gain then resumes
	 * playback, and the idle stop waits.
	 */
	private boolean pausedByFocusLoss = false;
	/**
	 * Set when a pause came from the connectivity receiver, so that a togglepause from the same
	 * receiver may resume. Every pause call clears it.
	 */
	private boolean resumeOnConnect = false;
	/**
	 * Both widget singletons receive each action that notifyChange broadcasts, plus a closing
	 * event in onDestroy.
	 */
	private DenonAppWidgetProvider4x1 widget4x1 = DenonAppWidgetProvider4x1.getInstance();
	private DenonAppWidgetProvider4x2 widget4x2 = DenonAppWidgetProvider4x2.getInstance();
	/**
	 * When true, a prepared radio stream starts the metadata poll. It follows the "radioInfoList"
	 * setting.
	 */
	private boolean shoutcastEnabled = false;
	private AudioManager audioManager;

	/**
	 * Restarts or stops the radio metadata lookup when the radio info setting
	 * changes.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Setting value "3" turns stream metadata off. Any other value turns it on and, for a
		// radio source, stops the running task and restarts the poll with a fresh Timer.
		if (key.equals("radioInfoList")) {
			log("RADIO INFO CHANGED!");
			shoutcastEnabled = !PrefsActivity.getRadioInfoList().equals("3");
			if (shoutcastEnabled) {
				if (metadataTask != null) {
					metadataTask.stopTask();
					metadataTask = null;
				}
				// Cancelled before a new Timer is made, so two polls never run side by side.
				if (timer != null) {
					timer.cancel();
				}
				if (radioIsSource) {
					log("Started metadata lookup. radioIsSource Value is: " + radioIsSource);
					running = true;
					timer = new Timer();
					timer.schedule(new MetadataTimerTask(), 3000, 10000);
				} else {
					if (metadataTask != null) {
						metadataTask.stopTask();
						metadataTask = null;
					}
					if (timer != null) {
						timer.cancel();
					}
				}
			} else if (timer != null) {
				// "3" (no metadata) stops the poll that is running.
				timer.cancel();
			}
		}
	}

	/**
	 * Pauses on an incoming or active call and resumes when the call ends, but only if the call
	 * ended within 30 seconds of the pause.
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		// Time at which a call paused playback, 0 when no call did.
		private long offhookTime = 0;

		@Override
		public void onCallStateChanged(int state, String ignored) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				AppLog.warn(TAG, "*** PHONE IDLE ***");
				// Example: playback paused at ring time t and the phone idle at t + 20 s resumes
				// with a fade-in; idle at t + 45 s leaves playback paused. offhookTime is set only
				// while audio plays, so after a ring has paused playback, answering does not reset
				// the clock.
				if (offhookTime > 0 && (System.currentTimeMillis() - offhookTime < 30 * 1000)) {
					// The fade starts from volume 0 before play. fadeInRunnable then raises the
					// volume by 0.05 every 250 ms, which takes about 5 seconds to reach full
					// volume.
					fadeInRunnable.run();
					if (multiPlayer.isPrepared()) {
						play();
						notifyChange("com.zendanor.denonaudio.playstatechanged");
					}
				}
				offhookTime = 0;
				break;

			// No break: ringing falls through to the offhook handling, so a ring alone pauses
			// playback.
			case TelephonyManager.CALL_STATE_RINGING:
				AppLog.warn(TAG, "*** INCOMING CALL ***");
			case TelephonyManager.CALL_STATE_OFFHOOK:
				AppLog.warn(TAG, "*** PHONE OFFHOOK ***");
				if (isPlaying()) {
					offhookTime = System.currentTimeMillis();
					pause(true);
				}
				break;
			}
		}

		@Override
		public void onDataConnectionStateChanged(int state) {
			super.onDataConnectionStateChanged(state);
			switch (state) {
			// getPosition is 0 only for a prepared player at the very start, and -1 when
			// unprepared. So a data reconnect reopens the last item only in that state.
			case TelephonyManager.DATA_CONNECTED:
				try {
					if (multiPlayer != null) {
						if (getPosition() == 0) {
							restoreLastItem();
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private Runnable fadeInRunnable = new Runnable() {
		// Current fade level. It is reset to 0 after reaching full volume, so the next fade starts
		// from silence.
		private float fadeVolume = 0;

		@Override
		public void run() {
			multiPlayer.setVolume(fadeVolume);
			if (fadeVolume < 1.0f) {
				fadeVolume = fadeVolume + 0.05f;
				// Reposts itself on mainHandler until the volume reaches 1.0.
				mainHandler.postDelayed(fadeInRunnable, 250);
			} else {
				fadeVolume = 0;
			}
		}
	};

	/**
	 * Receives player and focus events as message codes: 1 track ended, 2 release wakelock, 3
	 * server died, 4 focus change with the focus code in arg1, 5 fade down, 6 fade up, 7 moved to
	 * the next track, 8 prepared, 9 error with the code in arg1, 10 info. Handling them here keeps
	 * them in order on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler playerHandler = new Handler() {
		// Current ducked volume, between 0.2 and 1.0 once a fade finishes. The fade-down and
		// fade-up steps share it.
		float mDucking = 1.0f;

		@Override
		public void handleMessage(Message msg) {

			MediaUtils.addRecentEntry("mMediaplayerHandler.handleMessage " + msg.what);
			log("here is handlerA: " + msg.toString());
			log("here is handlerB: " + String.valueOf(msg.what));
			switch (msg.what) {
			case 1: // track ended
				log("TRACK_ENDED");
				// An ended radio stream is stopped and counted as a failed playback. The repeat or
				// next-track step below still runs afterwards.
				if (radioIsSource) {
					stop();
					handleFailedPlayback();
				}
				// Repeat mode 1 rewinds and restarts the same track instead of advancing.
				if (repeatMode == 1) {
					seek(0);
					play();
				} else {
					handleNextTrack(false);
				}
				break;

			case 2: // release wakelock
				log("RELEASE WAKELOCK");
				// The completion listener acquires the lock with a 30 s timeout and queues this
				// message right after message 1, so the lock covers the track-end handling.
				wakeLock.release();
				break;

			case 3: // server died
				log("SERVER_DIED");
				// If audio was playing, playback skips ahead.
				if (playing) {
					handleNextTrack(true);
				} else {
					// the server died when we were idle, so just reopen the
					// same file again
					openCurrent();
				}
				break;

			case 7: // track went to next
				log("TRACK_WENT_TO_NEXT");
				// Requeries the cursor for the new track id before broadcasting, so the getters
				// already report the new track.
				playPos = nextPos;
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				cursor = queryTrackCursor(playlist[playPos]);
				notifyChange("com.zendanor.denonaudio.metachanged");
				updateNotification(false);
				break;

			case 4: // focus change
				log("FOCUS CHANGE");
				switch (msg.arg1) {
				// Ducking: any fade-up is cancelled and the volume starts stepping down.
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					playerHandler.removeMessages(6);
					playerHandler.sendEmptyMessage(5);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					AppLog.verbose(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
					if (isPlaying()) {
						// Only a loss that interrupts playing audio marks playback for resumption
						// on gain.
						pausedByFocusLoss = true;
					}
					pause(true);
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					AppLog.verbose(TAG, "AudioFocus: received AUDIOFOCUS_LOSS");
					if (isPlaying()) {
						// A permanent loss clears the resume mark, so regaining focus later does
						// not restart playback.
						pausedByFocusLoss = false;
					}
					pause(true);
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					AppLog.verbose(TAG, "AudioFocus: received AUDIOFOCUS_GAIN");
					// Resuming after a transient loss starts at volume 0, and play then sends
					// message 6, which ramps the volume back to 1.0. Otherwise only the ducked
					// volume is raised.
					if (!isPlaying() && pausedByFocusLoss) {
						pausedByFocusLoss = false;
						mDucking = 0.0f;
						multiPlayer.setVolume(mDucking);
						play();
					} else {
						playerHandler.removeMessages(5);
						playerHandler.sendEmptyMessage(6);
					}
					break;
				default:
					AppLog.error(TAG, "Unknown audio focus change code");
				}
				break;

			case 5: // fade down
				log("FADEDOWN");
				// Example: from 1.0 in steps of 0.05 every 10 ms, the volume reaches the 0.2 floor
				// after about 16 steps, roughly 160 ms.
				mDucking -= .05f;
				if (mDucking > 0.2f) {
					playerHandler.sendEmptyMessageDelayed(5, 10);
				} else {
					mDucking = 0.2f;
				}
				multiPlayer.setVolume(mDucking);
				break;

			case 6: // fade up
				log("FADEUP");
				// Example: from the 0.2 floor in steps of 0.01 every 10 ms, full volume takes
				// about 80 steps, roughly 0.8 s.
				mDucking += .01f;
				if (mDucking < 1.0f) {
					playerHandler.sendEmptyMessageDelayed(6, 10);
				} else {
					mDucking = 1.0f;
				}
				multiPlayer.setVolume(mDucking);
				break;

			case 8: // prepared
				log("PREPARED");
				AppLog.debug(TAG, "We are PREPARED at spot 1");
				break;

			case 9: // error
				log("ERROR");
				// Code 3 takes the same path as a server death; any other code counts as a failed
				// playback.
				if (msg.arg1 == 3) {
					if (playing) {
						handleNextTrack(true);
					} else {
						openCurrent();
					}
				} else {
					handleFailedPlayback();
				}
				break;

			case 10: // info
				log("INFO");
				notifyChange("com.zendanor.denonaudio.metachanged");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Acts only when the player is not prepared. Example with three queued tracks: the first and
	 * second failures each schedule a move to the next track after 2.5 s. The third failure resets
	 * failCount to 0 and schedules nothing, so retries end once every entry has failed once. With
	 * one track, nothing is retried.
	 */
	private void handleFailedPlayback() {
		if (!multiPlayer.isPrepared()) {
			// Ends the loading state announced by the startdialog broadcast from openPath and
			// openFile.
			sendBroadcast(new Intent("com.zendanor.denonaudio.stopdialog"));
			stopPlayback(true);
			failCount++;
			if (playlistLength > 1) {
				if (failCount == playlistLength) {
					failCount = 0;
				} else {
					mReplayHandler.sendEmptyMessageDelayed(0, 2500);
				}
			}
			if (!errorToastShown) {
				Toast.makeText(this, R.string.playback_failed, Toast.LENGTH_SHORT).show();
			}
			AppLog.debug(TAG, "Failed to open file for playback");
		} else {
			failCount = 0;
		}
	}

	/**
	 * Handles the same commands as onStartCommand, but from broadcasts, matched either by the
	 * "command" extra or by the action name. Here "previous" always moves back, without the
	 * restart rule that onStartCommand applies after 2 seconds.
	 */
	private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String command = intent.getStringExtra("command");
			log("intent command: " + command);
			if ("next".equals(command) || "com.zendanor.denonaudio.musicservicecommand.next".equals(action)) {
				handleNextTrack(true);
			} else if ("previous".equals(command)
					|| "com.zendanor.denonaudio.musicservicecommand.previous".equals(action)) {
				handlePreviousTrack();
			} else if ("togglepause".equals(command)
					|| "com.zendanor.denonaudio.musicservicecommand.togglepause".equals(action)) {
				// A togglepause from the connectivity receiver acts only when that receiver caused
				// the last pause. Any other sender always toggles.
				if (!intent.getBooleanExtra("from_connectivity_receiver", false) || resumeOnConnect) {
					if (isPlaying()) {
						pause(true);
						pausedByFocusLoss = false;
					} else {
						play();
					}
				}
			} else if ("pause".equals(command)
					|| "com.zendanor.denonaudio.musicservicecommand.pause".equals(action)) {
				boolean wasPlaying = playing;
				pause(true);
				pausedByFocusLoss = false;
				// The connectivity mark is recorded only when this pause actually stopped playing
				// audio.
				if (wasPlaying != playing) {
					resumeOnConnect = intent.getBooleanExtra("from_connectivity_receiver", false);
				}
			} else if ("play".equals(command)) {
				play();
			} else if ("stop".equals(command)) {
				log("CMDSTOP 1");
				stop();

			} else if ("kill".equals(command)) {
				stopPlayback(true);
			} else if ("toggleshuffle".equals(command)
					|| "com.zendanor.denonaudio.musicservicecommand.toggleshuffle".equals(action)) {
				AppLog.debug(TAG, "Got intent for shuffle button");
				mediaUtils.toggleShuffle();
			} else if ("togglerepeat".equals(command)
					|| "com.zendanor.denonaudio.musicservicecommand.cyclerepeat".equals(action)) {
				AppLog.debug(TAG, "Got intent for repeat button");
				mediaUtils.toggleRepeat();
			} else if ("appwidgetupdate".equals(command)) {
				// Redraws both widget sizes for the given widget ids.
				int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (widget4x1 != null) {
					widget4x1.performUpdate(MediaPlaybackService.this, appWidgetIds, "");
				}
				if (widget4x2 != null) {
					widget4x2.performUpdate(MediaPlaybackService.this, appWidgetIds, "");
				}
			}
		}
	};

	/**
	 * Forwards each focus change to playerHandler as message 4, so focus changes are handled in
	 * order with player events.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			playerHandler.obtainMessage(4, focusChange, 0).sendToTarget();
		}
	};

	/**
	 * Stops the service when nothing plays, no focus resume is pending, no client is bound and no
	 * track-end message is waiting. The queue is saved first.
	 */
	private Handler idleStopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isPlaying() && !pausedByFocusLoss && !bound && !playerHandler.hasMessages(1)) {
				saveState(true);
				stopSelf(lastStartId);
			}
		}
	};

	/**
	 * The binder holds the service only through a weak reference.
	 */
	private final IBinder binder = new ServiceBinder(this);

	/**
	 * Last value passed to setSleepTimer, 0 when no timer is set.
	 */
	private int sleepMinutes = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		log("SERVICE onCreate");
		// Call state drives pausing and resuming through phoneStateListener.
		telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);

		// Media buttons are routed to MediaButtonIntentReceiver, and the same component backs the
		// PendingIntent of the lock-screen control.
		mediaButtonReceiver = new ComponentName(this, MediaButtonIntentReceiver.class);
		audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
		if (remoteControl == null) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			intent.setComponent(mediaButtonReceiver);
			remoteControl = new RemoteControlHandle(PendingIntent.getBroadcast(this, 0, intent, 0));
			AudioFocusHelper.registerRemoteControlClient(audioManager, remoteControl);
		}
		// These flags set which transport buttons the remote control client offers.
		remoteControl.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
				| RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
				| RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);

		prefs.getBoolean("wifilock", true);
		// Stream metadata starts enabled only for setting value "1".
		shoutcastEnabled = PrefsActivity.getRadioInfoList().equals("1");
		mediaButtonReceiver = new ComponentName(this, MediaButtonIntentReceiver.class);
		cardId = MediaUtils.getExternalFsId(this);
		registerMediaReceiver();
		// The player must exist and know playerHandler before any source is opened, because its
		// listeners post their events to that handler.
		multiPlayer = new PlayerWrapper();
		multiPlayer.setHandler(playerHandler);
		// Loads the queue ids from the queue playlist into playlist; playlistLength is not set
		// here.
		setupDenonQueue(true);

		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction("com.zendanor.denonaudio.musicservicecommand");
		commandFilter.addAction("com.zendanor.denonaudio.musicservicecommand.togglepause");
		commandFilter.addAction("com.zendanor.denonaudio.musicservicecommand.pause");
		commandFilter.addAction("com.zendanor.denonaudio.musicservicecommand.next");
		commandFilter.addAction("com.zendanor.denonaudio.musicservicecommand.previous");
		commandFilter.addAction("com.zendanor.denonaudio.musicservicecommand.toggleshuffle");
		commandFilter.addAction("com.zendanor.denonaudio.musicservicecommand.cyclerepeat");
		registerReceiver(commandReceiver, commandFilter);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		// Not reference counted, so one release undoes any number of acquires, and message 2 or
		// the timeout always frees the lock.
		wakeLock.setReferenceCounted(false);

		// Stop the service again later if it stays idle.
		Message msg = idleStopHandler.obtainMessage();
		idleStopHandler.sendMessageDelayed(msg, 60000);
		mediaUtils = getMediaUtils();
		ipBuilder = new IP_Builder();
		coverArtActivity = new RadioCoverArtActivity();
		radioWorker = getRadioWorker();
		nowPlayingBar = new Nowplayingbar();
		// fadeInRunnable and MetadataTimerTask post to this handler, so both need onCreate to have
		// run.
		mainHandler = new Handler();
	}

	@Override
	public void onDestroy() {
		if (isPlaying()) {
			AppLog.error(TAG, "Service being destroyed while still playing.");
		}
		if (widget4x1 != null)
			widget4x1.onPlaybackEvent(this, "com.zendanor.denonaudio.playerclosed");
		if (widget4x2 != null)
			widget4x2.onPlaybackEvent(this, "com.zendanor.denonaudio.playerclosed");

		// Metadata work stops first, so no lookup runs while the service is torn down.
		if (metadataTask != null && metadataTask.getStatus() != AsyncTask.Status.FINISHED) {
			metadataTask.stopTask();
			metadataTask = null;
		}
		if (timer != null) {
			timer.cancel();
		}
		// The effect session is closed while the player still exists, because the session id is
		// read from it.
		Intent audioEffectsIntent = new Intent("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
		audioEffectsIntent.putExtra("android.media.extra.AUDIO_SESSION", getAudioSessionId());
		audioEffectsIntent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
		sendBroadcast(audioEffectsIntent);
		// After this, multiPlayer is null. Clearing the handler queues below keeps pending
		// messages from reaching it.
		multiPlayer.release();
		multiPlayer = null;
		audioManager.abandonAudioFocus(audioFocusListener);
		AudioFocusHelper.unregisterRemoteControlClient(audioManager, remoteControl);
		idleStopHandler.removeCallbacksAndMessages(null);
		playerHandler.removeCallbacksAndMessages(null);
		sleepTimerHandler.removeCallbacksAndMessages(null);
		mReplayHandler.removeCallbacksAndMessages(null);
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		unregisterReceiver(commandReceiver);
		if (mediaMountReceiver != null) {
			unregisterReceiver(mediaMountReceiver);
			mediaMountReceiver = null;
		}
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		super.onDestroy();
	}

	/**
	 * Writes the queue as semicolon-terminated hex ids, lowest digit first: id 300 (0x12C) becomes
	 * "c21;", id 0 becomes "0;", and negative ids are left out. In shuffle mode, history is
	 * written the same way. With full false, only the position, seek point and modes are written.
	 * Nothing is written while storage is unavailable.
	 */
	private void saveState(boolean full) {
		if (mediaAvailable) {
			SharedPreferences.Editor ed = prefs.edit();
			if (full) {
				// Store the queue as hex encoded ids
				StringBuilder q = new StringBuilder();

				int len = playlistLength;
				for (int i = 0; i < len; i++) {
					long n = playlist[i];
					if (n >= 0) {
						if (n == 0) {
							q.append("0;");
						} else {
							while (n != 0) {
								int digit = (int) (n & 0xf);
								n >>>= 4;
								q.append(hexDigits[digit]);
							}
							q.append(";");
						}
					}
				}
				ed.putString("queue", q.toString());
				ed.putInt("cardid", cardId);
				if (shuffleMode != 0) {
					// In shuffle mode we need to save the history too
					len = history.size();
					q.setLength(0);
					for (int i = 0; i < len; i++) {
						int n = history.get(i);
						if (n == 0) {
							q.append("0;");
						} else {
							while (n != 0) {
								int digit = (n & 0xf);
								n >>>= 4;
								q.append(hexDigits[digit]);
							}
							q.append(";");
						}
					}
					ed.putString("history", q.toString());
				}
			}
			ed.putInt("curpos", playPos);
			// The seek point is saved only while a source is prepared; otherwise the stored value
			// is kept.
			if (multiPlayer.isPrepared()) {
				ed.putLong("seekpos", multiPlayer.getPosition());
			}
			ed.putInt("repeatmode", repeatMode);
			ed.putInt("shufflemode", shuffleMode);
			// commit writes synchronously, so the state is on disk before stopSelf runs in the
			// idle path.
			ed.commit();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding cancels any pending idle stop.
		idleStopHandler.removeCallbacksAndMessages(null);
		bound = true;
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		idleStopHandler.removeCallbacksAndMessages(null);
		bound = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Remembered for stopSelf(startId) in the idle paths.
		lastStartId = startId;
		idleStopHandler.removeCallbacksAndMessages(null);
		AppLog.info(TAG, "Receiving intent in service");
		if (intent != null) {
			String action = intent.getAction();
			String command = intent.getStringExtra("command");
			AppLog.info(TAG, "Receiving start command: " + command);
			if ("next".equals(command) || "com.zendanor.denonaudio.musicservicecommand.next".equals(action)) {
				handleNextTrack(true);
			} else if ("previous".equals(command)
					|| "com.zendanor.denonaudio.musicservicecommand.previous".equals(action)) {
				// Within the first 2 seconds the previous track is opened; later, the current
				// track restarts. Example: at 1500 ms the previous track plays, while at 5000 ms
				// the track seeks to 0. An unprepared player reports -1 and also goes back.
				if (getPosition() < 2000) {
					handlePreviousTrack();
				} else {
					seek(0);
					play();
				}
			} else if ("togglepause".equals(command)
					|| "com.zendanor.denonaudio.musicservicecommand.togglepause".equals(action)) {
				// Button 2 is the notification's play/pause button. Pausing from it keeps the
				// notification, which is then redrawn.
				boolean removeStatusIcon = intent.getIntExtra("buttonId", 0) != 2;
				if (isPlaying()) {
					pause(removeStatusIcon);
					pausedByFocusLoss = false;
				} else {
					if (isRadioSource()) {
						notifyChange("com.zendanor.denonaudio.radioloading");
					}
					play();
				}
				if (!removeStatusIcon) {
					updateNotification(true);
				}
			} else if ("pause".equals(command)
					|| "com.zendanor.denonaudio.musicservicecommand.pause".equals(action)) {
				pause(true);
				pausedByFocusLoss = false;
			} else if ("stop".equals(command)) {
				log("CMDSTOP 2");
				pause(true);
				pausedByFocusLoss = false;
				if (!isRadioSource()) {
					seek(0);
				}
				updateNotification(true);
			} else if ("kill".equals(command)) {
				stop();
			} else if ("play".equals(command)) {
				play();
			} else if ("com.zendanor.denonaudio.musicservicecommand.bluetooth_device_paired".equals(action)) {
				Uri uri = UriHandlers.parseUri(intent.getStringExtra("uri"));
				if (uri != null) {
					UriBean bean = UriHandlers.getHandler(uri.getScheme()).createBean(uri);
					UriHandlers.getHandler(bean.getScheme()).handle(bean);
					new BluetoothTask(this, bean, this).execute();
				}
			} else if ("toggleshuffle".equals(command)
					|| "com.zendanor.denonaudio.musicservicecommand.toggleshuffle".equals(action)) {
				AppLog.debug(TAG, "Got intent for shuffle button");
				mediaUtils.toggleShuffle();
			} else if ("togglerepeat".equals(command)
					|| "com.zendanor.denonaudio.musicservicecommand.cyclerepeat".equals(action)) {
				AppLog.debug(TAG, "Got intent for repeat button");
				mediaUtils.toggleRepeat();
			}
		}
		// make sure the service will shut down on its own if it was
		// just started but not bound to and nothing is playing
		idleStopHandler.removeCallbacksAndMessages(null);
		Message msg = idleStopHandler.obtainMessage();
		idleStopHandler.sendMessageDelayed(msg, 60000);
		// START_STICKY lets the system recreate the service after it is killed, delivering a null
		// intent, which the check above allows for.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The full queue is saved before any possible stop.
		bound = false;
		saveState(true);
		if (!isPlaying() && !pausedByFocusLoss) {
			// With nothing queued and no track end pending, the service stops now; otherwise it
			// waits a minute.
			if (playlistLength <= 0 && !playerHandler.hasMessages(1)) {
				// No active playlist, OK to stop the service right now
				stopSelf(lastStartId);
				return true;
			} else {
				Message msg = idleStopHandler.obtainMessage();
				idleStopHandler.sendMessageDelayed(msg, 60000);
			}
		}
		// Return true here if we want onRebind() to be called later
		return true;
	}

	/**
	 * Stops playback and leaves foreground state, then broadcasts queue and track changes so
	 * clients refresh.
	 */
	public void resetPlayback(String path) {
		stopPlayback(true);
		notifyChange("com.zendanor.denonaudio.queuechanged");
		notifyChange("com.zendanor.denonaudio.metachanged");
	}

	public void registerMediaReceiver() {
		// Registers the storage receiver once; calling again does nothing.
		if (mediaMountReceiver == null) {
			mediaMountReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
						// State is saved before mediaAvailable turns false, because saveState
						// writes nothing after that.
						saveState(true);
						mediaAvailable = false;
						String path = intent.getData().getPath();
						resetPlayback(path);
					} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
						mediaMountCount++;
						cardId = MediaUtils.getExternalFsId(MediaPlaybackService.this);
						mediaAvailable = true;
						notifyChange("com.zendanor.denonaudio.queuechanged");
						notifyChange("com.zendanor.denonaudio.metachanged");
					}
				}
			};
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// Storage broadcasts carry a file: data URI, so the filter needs this scheme to match
			// them.
			iFilter.addDataScheme("file");
			registerReceiver(mediaMountReceiver, iFilter);
		}
	}

	/**
	 * Broadcasts a sticky intent with the full now-playing snapshot under the action named by
	 * what. It then mirrors the same event to Bluetooth listeners, the lock-screen control and
	 * both widgets.
	 */
	private void notifyChange(String what) {
		log("We are in notifyChange for: " + what);

		// Art changes also redraw the notification.
		if (what.equalsIgnoreCase("com.zendanor.denonaudio.artchanged")) {
			updateNotification(true);
		}

		Intent intent = new Intent(what);
		intent.putExtra("id", getAudioId());
		intent.putExtra("artist", getArtist());
		intent.putExtra("album", getAlbum());
		intent.putExtra("album_ID", getAlbumId());
		intent.putExtra("track", getTitle());
		intent.putExtra("playing", isPlaying());
		intent.putExtra("stationName", getMediaUtils().getStationName());
		intent.putExtra("sourceIsRadio", isRadioSource());

		log("------------------------------------");
		log("*** BROADCASTING THE FOLLOWING:  ***");
		log("id - " + String.valueOf(getAudioId()));
		log("artist - " + getArtist());
		log("album - " + getAlbum());
		log("album_ID - " + getAlbumId());
		log("track - " + getTitle());
		log("playing - " + isPlaying());
		log("stationName - " + getMediaUtils().getStationName());
		log("sourceIsRadio - " + isRadioSource());
		log("audioTrackID - " + getAudioSessionId());

		// Example: artist "A" and title "B" give "A - B". If either is missing, the station
		// subtext is sent instead.
		if ((getMediaUtils().getSongArtist() != null) && (getMediaUtils().getSongTitle() != null)) {
			String currentNowPlaying = getMediaUtils().getSongArtist() + " - " + getMediaUtils().getSongTitle();
			intent.putExtra("radioNowPlaying", currentNowPlaying);
			log("radioNowPlaying - " + currentNowPlaying);
		} else {
			intent.putExtra("radioNowPlaying", getMediaUtils().getStationSubtext());
			log("radioNowPlaying - " + getMediaUtils().getStationSubtext());
		}
		// An art URL containing "null" counts as missing, and the station image is sent instead.
		if ((getMediaUtils().getSongArtUrl() != null) && !getMediaUtils().getSongArtUrl().contains("null")) {
			intent.putExtra("radioImageURL", getMediaUtils().getSongArtUrl());
			log("radioImageURL - " + getMediaUtils().getSongArtUrl());
		} else {
			intent.putExtra("radioImageURL", getMediaUtils().getStationImage());
			log("radioImageURL - " + getMediaUtils().getStationImage());
		}

		log("path - " + getLastPath());
		log("------------------------------------");

		// Sticky, so a receiver registered later still gets the last state.
		sendStickyBroadcast(intent);
		sendBluetoothBroadcast(what);
		if (what.equals("com.zendanor.denonaudio.playstatechanged")) {
			// The lock-screen control shows playstatechanged as playing or paused, and metachanged
			// as new tags.
			remoteControl.setPlaybackState(isPlaying() ? RemoteControlClient.PLAYSTATE_PLAYING
					: RemoteControlClient.PLAYSTATE_PAUSED);
		} else if (what.equals("com.zendanor.denonaudio.metachanged")) {
			RemoteControlHandle.MetadataEditor editor = remoteControl.editMetadata(true);
			editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, getArtist());
			editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, getAlbum());
			editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, getTitle());
			editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, getDuration());
			// The artwork put here is the missing-cover placeholder from resources.
			if (prefs.getBoolean("retrievealbumart", false)) {
				editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
						BitmapFactory.decodeResource(DENONApplication.getAppContext().getResources(),
								R.drawable.nowplaying_album_missing_cover));
			}

			editor.apply();
		}

		if (widget4x1 != null) {
			widget4x1.onPlaybackEvent(this, what);
		}
		if (widget4x2 != null) {
			widget4x2.onPlaybackEvent(this, what);
		}

	}

	/**
	 * Re-sends only play-state and track changes, under the com.android.music action names, when
	 * the "sendbluetoothmetadata" setting allows it (on by default). The ListSize extra carries
	 * the queue id array.
	 */
	private void sendBluetoothBroadcast(String what) {
		Intent i;
		if (prefs.getBoolean("sendbluetoothmetadata", true)) {
			if (what.equals("com.zendanor.denonaudio.playstatechanged")) {
				i = new Intent("com.android.music.playstatechanged");
			} else if (what.equals("com.zendanor.denonaudio.metachanged")) {
				i = new Intent("com.android.music.metachanged");
			} else {
				return;
			}
			i.putExtra("id", Long.valueOf(getAudioId()));
			i.putExtra("artist", getArtist());
			i.putExtra("album", getAlbum());
			i.putExtra("track", getTitle());
			i.putExtra("playing", isPlaying());
			i.putExtra("ListSize", getQueue());
			i.putExtra("duration", getDuration());
			i.putExtra("position", getPosition());
			sendBroadcast(i);
		}
	}

	/**
	 * Grows playlist to twice the requested size and copies the old contents. Example: asking for
	 * 5 with a 4-slot array gives 10 slots with the first 4 copied. A null playlist is first
	 * reloaded from the queue playlist.
	 */
	private void ensurePlaylistCapacity(int size) {
		if (playlist == null) {
			mediaUtils = getMediaUtils();
			setupDenonQueue(true);
		}
		if ((playlist == null) || (size > playlist.length)) {
			long[] newlist = new long[size * 2];
			int len = playlist != null ? playlist.length : playlistLength;
			AppLog.debug(TAG, "((( ENSURE PLAYLIST CAPACITY )))");
			AppLog.debug(TAG, "((( ENSURE PLAYLIST CAPACITY ))) - size: " + size);

			AppLog.debug(TAG, "((( ENSURE PLAYLIST CAPACITY ))) - mPlayist = null? - "
					+ (playlist == null));

			AppLog.debug(TAG, "((( ENSURE PLAYLIST CAPACITY ))) - mPlayListLen = " + playlistLength);
			AppLog.debug(TAG, "((( ENSURE PLAYLIST CAPACITY ))) - len = " + len);
			for (int i = 0; i < len; i++) {
				newlist[i] = playlist[i];
			}
			playlist = newlist;
		}
	}

	// insert the list of songs at the specified position in the playlist
	private void insertIntoPlaylist(long[] list, int position) {
		// A negative position replaces the queue by resetting its length, and a position beyond
		// the end appends. Example: inserting [x,y] at 1 into [a,b,c] shifts b and c to indices 3
		// and 4 and gives [a,x,y,b,c], length 5.
		int nlen = list.length;
		if (position < 0) {
			playlistLength = 0;
			position = 0;
		}

		ensurePlaylistCapacity(playlistLength + nlen);

		if (position > playlistLength) {
			position = playlistLength;
		}

		// make room for the new songs
		int tailsize = playlistLength - position;
		// Copies from the end backward, so no entry is overwritten before it has moved.
		for (int i = tailsize; i > 0; i--) {
			playlist[position + nlen + i - 1] = playlist[position + i - 1];
		}

		// copy in the new songs
		for (int i = 0; i < nlen; i++) {
			playlist[position + i] = list[i];
		}
		playlistLength += nlen;

		// Only an empty result clears the current track.
		if (playlistLength == 0) {
			cursor.close();
			cursor = null;
			notifyChange("com.zendanor.denonaudio.metachanged");
		}
	}

	/**
	 * Appends a list of tracks to the current playlist. If nothing is playing
	 * currently, playback will be started at the first track. If the action is
	 * NOW, playback will switch to the first of the new tracks immediately.
	 * 
	 * @param list
	 *            The list of tracks to append.
	 * @param action
	 *            1 (now), 2 (next) or any other value (last)
	 */
	public void enqueue(long[] list, int action) {
		synchronized (this) {
			log("XXXX Enqueue called");
			// Example with 5 queued and playPos 1: action 2 inserts at index 2. With playPos 4
			// there is no following track, so the list is appended.
			if (action == 2 && playPos + 1 < playlistLength) {
				insertIntoPlaylist(list, playPos + 1);
				notifyChange("com.zendanor.denonaudio.queuechanged");
			} else {
				insertIntoPlaylist(list, Integer.MAX_VALUE);
				notifyChange("com.zendanor.denonaudio.queuechanged");
				// Action 1 jumps to the first new track: 5 queued plus 2 new gives playPos 5.
				if (action == 1) {
					log("-------B1-Change mPlayPos to: " + (playlistLength - list.length));
					playPos = playlistLength - list.length;
					openCurrent();
					play();
					notifyChange("com.zendanor.denonaudio.metachanged");
					return;
				}
			}
			// The first tracks queued into an empty service start at position 0.
			if (playPos < 0) {
				log("-------C1-Change mPlayPos to: 0");
				playPos = 0;
				openCurrent();
				play();
				notifyChange("com.zendanor.denonaudio.metachanged");
			}
		}
	}

	/**
	 * Replaces the current playlist with a new list, and prepares for starting
	 * playback at the specified position in the list, or a random position if
	 * the specified position is negative.
	 * 
	 * @param list
	 *            The new list of tracks.
	 * @param position
	 *            The position to start playback at.
	 */
	public void openQueue(long[] list, int position) {
		synchronized (this) {
			long oldId = getAudioId();
			int listlength = list.length;
			boolean newlist = true;
			// The same length with equal ids in the same order keeps the queue. Any difference
			// replaces it through insertIntoPlaylist with a negative position.
			if (playlistLength == listlength) {
				// possible fast path: list might be the same
				newlist = false;
				for (int i = 0; i < listlength; i++) {
					if (list[i] != playlist[i]) {
						newlist = true;
						break;
					}
				}
			}
			if (newlist) {
				insertIntoPlaylist(list, -1);
				notifyChange("com.zendanor.denonaudio.queuechanged");
			}
			int oldPos = playPos;
			if (position >= 0) {
				playPos = position;
			} else {
				// A negative position picks a random start, which differs from the last random
				// pick when there are at least two tracks.
				playPos = randomShuffler.pickIndex(playlistLength);
			}
			// History is cleared even when the list is unchanged.
			history.clear();

			openCurrent();
			// A track change is broadcast only if the reported id changed; getAudioId gives -1
			// while the player is not prepared.
			if (oldId != getAudioId()) {
				notifyChange("com.zendanor.denonaudio.metachanged");
			}
		}
	}

	/**
	 * Moves the queue entry at index from to index to.
	 */
	public void moveQueueItem(int from, int to) {
		synchronized (this) {
			// Indices past the end are clamped to the last entry.
			if (from >= playlistLength) {
				from = playlistLength - 1;
			}
			if (to >= playlistLength) {
				to = playlistLength - 1;
			}
			// Example: moving from 1 to 3 in [a,b,c,d,e] gives [a,c,d,b,e]. A playPos of 1 moves
			// to 3 with b, and a playPos of 2 or 3 shifts down by one.
			if (from < to) {
				long tmp = playlist[from];
				for (int i = from; i < to; i++) {
					playlist[i] = playlist[i + 1];
				}
				playlist[to] = tmp;
				if (playPos == from) {
					playPos = to;
				} else if (playPos >= from && playPos <= to) {
					playPos--;
				}
			} else if (to < from) {
				// Example: moving from 3 to 1 gives [a,d,b,c,e]. A playPos of 3 moves to 1 with d,
				// and a playPos of 1 or 2 shifts up by one.
				long tmp = playlist[from];
				for (int i = from; i > to; i--) {
					playlist[i] = playlist[i - 1];
				}
				playlist[to] = tmp;
				if (playPos == from) {
					playPos = to;
				} else if (playPos >= to && playPos <= from) {
					playPos++;
				}
			}
			notifyChange("com.zendanor.denonaudio.queuechanged");
		}
	}

	/**
	 * Returns the current play list
	 * 
	 * @return An array of integers containing the IDs of the tracks in the play
	 *         list
	 */
	public long[] getQueue() {
		synchronized (this) {
			// Copies only the first playlistLength ids, so spare capacity is never returned.
			int len = playlistLength;
			long[] list = new long[len];
			for (int i = 0; i < len; i++) {
				list[i] = playlist[i];
			}
			return list;
		}
	}

	/**
	 * The cursor is placed on its first row so the getters can read it directly. A null or empty
	 * result is returned as is. All columns are asked for, so openCurrent finds the "uri" column,
	 * which projection (also used on MediaStore) does not name.
	 */
	private Cursor queryTrackCursor(long trackId) {
		String where = "_id=" + String.valueOf(trackId);
		Cursor c = getContentResolver().query(MediaContract.UriColumns.CONTENT_URI, null, where, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Opens the current song for playback (Possibly starting playback as well)
	 */
	private void openCurrent() {
		synchronized (this) {
			log("XXXX OpenCurrent called");
			log("openCurrent 1");
			if (cursor != null) {
				log("openCurrent 2");
				cursor.close();
				cursor = null;
			}
			log("openCurrent 3");
			// An empty queue leaves nothing loaded; the cursor is already closed.
			if (playlistLength == 0)
				return;
			// The old source is reset without dropping the playing flag or the notification.
			stopPlayback(false);
			log("openCurrent 4");
			log("mPlaylist NULL? " + (playlist == null));
			log("DEBUGGER: opencurrent:::::: mPlayListLen");
			log("mPlaylistLen-----> " + playlistLength);
			log("Here is ID: " + String.valueOf(playlist[playPos]));
			cursor = queryTrackCursor(playlist[playPos]);
			// Runs at most once, since each branch returns.
			while (true) {
				if (cursor != null && cursor.getCount() != 0) {
					log("openCurrent 5");
					try {
						String path;
						// The path comes from the "uri" column of the track table. A missing
						// column or a failed open is caught and logged, and the cursor is closed
						// below.
						path = cursor.getString(cursor.getColumnIndex("uri"));
						openPath(path, true);
						return;
					} catch (Exception poe) {
						log("Error trying to openfile----> " + poe);
					}
				} else {
					AppLog.debug(TAG, "NOTHING TO PLAY... try to load last path...");
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				// Opening failed: the track stays unopened.
				return;
			}
		}
	}

	/**
	 * Opens a path directly, as restoreLastItem does. With no cursor, the path is matched to a
	 * MediaStore row and, if one is found, becomes a one-track queue at position 0. The source is
	 * prepared whether or not a row was found.
	 */
	public void openFile(String path) {
		synchronized (this) {
			if (path == null) {
				return;
			}
			if (cursor == null) {
				Uri uri;
				String where;
				String[] selectionArgs;
				ContentResolver resolver = getContentResolver();
				if (path.startsWith("content://media/")) {
					uri = Uri.parse(path);
					where = null;
					selectionArgs = null;
				} else {
					uri = MediaStore.Audio.Media.getContentUriForPath(path);
					where = MediaStore.Audio.Media.DATA + "=?";
					selectionArgs = new String[] { path };
				}
				try {
					cursor = resolver.query(uri, projection, where, selectionArgs, null);
					if (cursor != null) {
						if (cursor.getCount() == 0) {
							cursor.close();
							cursor = null;
						} else {
							cursor.moveToNext();
							ensurePlaylistCapacity(1);
							playlistLength = 1;
							playlist[0] = cursor.getLong(0);
							playPos = 0;
						}
					}
				} catch (UnsupportedOperationException ex) {
				}
			}
			currentPath = path;
			AppLog.info(TAG, "Opening 111: " + currentPath);
			// Announces loading; onPrepared removes this sticky broadcast.
			sendStickyBroadcast(new Intent("com.zendanor.denonaudio.startdialog"));
			prefs.getBoolean("progressivedownload", false);
			multiPlayer.setDataSource(currentPath);
		}
	}

	/**
	 * Sets the current path and, when startDataSource is true, prepares it. Local paths are
	 * matched to a MediaStore row so the getters can show their tags; radio paths only record the
	 * stream URL in MediaUtils. With startDataSource false, nothing beyond the path changes.
	 */
	public void openPath(String path, boolean startDataSource) {
		log("00000000000 setDataSource was---> " + startDataSource);
		synchronized (this) {
			log("XXXX Open Path called");
			log("We got to open PATH. Path ==> " + path);
			// With a null path, the queue advances instead when preparation was requested.
			if (path == null) {
				log("OpenPath Debug 1");
				// No path? Skip ahead when a data source was requested.
				if (startDataSource) {
					handleNextTrack(true);
				}
				return;
			}

			log("Is this a RadioStream? --> " + isRadioSource());

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			// Radio paths skip the media lookup and are stored as the stream URL.
			if (!isRadioSource()) {
				if (cursor == null) {
					log("OpenPath Debug 2");
					Uri uri;
					String where;
					String[] selectionArgs;
					ContentResolver resolver = getContentResolver();
					if (path.startsWith("content://media/")) {
						log("OpenPath Debug 3");
						uri = Uri.parse(path);
						where = null;
						selectionArgs = null;
					} else {
						log("OpenPath Debug 4");
						uri = MediaStore.Audio.Media.getContentUriForPath(path);
						where = MediaStore.Audio.Media.DATA + "=?";
						selectionArgs = new String[] { path };
					}
					log("OpenPath Debug 5");
					try {
						cursor = resolver.query(uri, projection, where, selectionArgs, null);
						if (cursor != null) {
							log("OpenPath Debug 6");
							log("---------------- mCursor count ------------------> " + cursor.getCount());
							if (cursor.getCount() == 0) {
								log("OpenPath Debug 7");
								cursor.close();
								cursor = null;
							} else {
								log("OpenPath Debug 8");
								cursor.moveToNext();
								log("DEBUGGER: open(String Path):::::: mPlayListLen");
								log("mPlayListLen-----> " + playlistLength);
								log("-------G-Change mPlayPos to: " + playPos);
							}
						}
					} catch (UnsupportedOperationException ex) {
						AppLog.error(TAG, "OpenPath Debug 9");
					}
				} else {
					AppLog.error(TAG, "**** Cursor was not null ****");
				}
			}

			else{
				getMediaUtils().setStreamUrl(path);
			}
			
			currentPath = path;

			if ((startDataSource) != true) {
				log("0000000000 RETURNING 0000000000");
				return;
			} else {
				AppLog.info(TAG, "Opening 222: " + currentPath);
				// Saved before preparing so restoreLastItem can reopen this source later.
				saveLastPath(currentPath, isRadioSource());
				if (!isRadioSource()) {
					
				}
				// Fetches the station description for radio; does nothing for local tracks.
				updateRadioArt();
				// Clears the last stream artist and title, so the new source does not show old
				// tags.
				getMediaUtils().setSongArtist(null);
				getMediaUtils().setSongTitle(null);
				sendStickyBroadcast(new Intent("com.zendanor.denonaudio.startdialog"));
				// If no player exists, the open is dropped and an error toast is shown.
				if (multiPlayer != null && currentPath != null) {
					multiPlayer.setDataSource(currentPath);
				} else {
					AppLog.error(TAG, "ERROR ============================================== 1");
					showRadioErrorToast();
				}
			}
		}
	}
	
	private void showRadioErrorToast(){
		Toast.makeText(DENONApplication.getAppContext(), getString(R.string.radio_error_toast),Toast.LENGTH_LONG).show();
	}

	/**
	 * Starts playback of a previously opened file.
	 */
	public void play() {
		log("XXXX Play called");
		log("We are in the MediaPlayback!");
		audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		MediaButtonHelper.registerMediaButtonReceiver(audioManager, mediaButtonReceiver);
		
		if (multiPlayer.isPrepared()) {
			log("play 2");
			multiPlayer.start();
			log("play 3");
			// Cancels any fade-down and fades up from the current ducking level.
			playerHandler.removeMessages(5);
			playerHandler.sendEmptyMessage(6);
			// Not paused, so the notification puts the service into foreground mode.
			updateNotification(false);
			// The play-state broadcast goes out only on a change from not playing.
			if (!playing) {
				playing = true;

				notifyChange("com.zendanor.denonaudio.playstatechanged");
			}

		}
	}

	/**
	 * Builds the status notification under id 2. With paused false, the service goes foreground
	 * with it; with true, the same notification is posted without foreground mode.
	 */
	private void updateNotification(boolean paused) {
		AppLog.debug(TAG, "------ Time to update the notification bar ------");

		// The title falls back to the URI; the second line joins the artist and the album.
		String title = getTitle();
		if (title == null || title.equals("")) {
			title = getCurrentUri();
		}

		String artist = getArtist();
		if (artist == null || artist.equals("")) {
			artist = getString(R.string.unknown_artist);
		}

		String secondLine = getAlbum();
		if (secondLine == null || secondLine.equals("")) {
			secondLine = getString(R.string.notification_alt_info, artist);
		} else {
			secondLine = getString(R.string.notification_artist_album, artist, secondLine);
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		Intent resultIntent = new Intent(this, MusicPlayScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		stackBuilder.addNextIntent(resultIntent);
		// The request code comes from the clock, so each build gets its own PendingIntent.
		PendingIntent contentIntent = stackBuilder.getPendingIntent((int) System.currentTimeMillis(), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(title).setContentText(secondLine).setContentIntent(contentIntent).setWhen(0L);

		long artId = getAlbumId();
		Bitmap b = null;
		// Local tracks with an album id use MediaStore album art. Radio uses the song art URL, or
		// the station image when that URL is missing or contains "null", fetched through
		// ImageCache.
		if (prefs.getBoolean("retrievealbumart", true)) {
			if (artId != -1) {
				b = getAlbumArt(artId);
				if (b != null) {
					builder.setLargeIcon(b);
				}
			} else if ((radioIsSource)) {
				String albumArtUrl = null;
				if (mediaUtils.getSongArtUrl() != null && !mediaUtils.getSongArtUrl().contains("null")) {
					albumArtUrl = mediaUtils.getSongArtUrl();
				} else {
					albumArtUrl = mediaUtils.getStationImage();
				}
				if (albumArtUrl != null) {
					b = loadRadioArt(albumArtUrl);
					if (b != null) {
						builder.setLargeIcon(b);
					}
				}
			}
		}

		// The small icon follows which flavour name app_name matches; any failure keeps the
		// default.
		int icon = R.drawable.denon_launch;
		try {
			String theme = DENONApplication.getAppContext().getString(R.string.app_name);
			if (theme.equals(DENONApplication.getAppContext().getString(R.string.audio))) {
				icon = R.drawable.denon_launch;
			} else if (theme.equals(DENONApplication.getAppContext().getString(R.string.travel))) {
				icon = R.drawable.denon_launch_travel;
			} else if (theme.equals(DENONApplication.getAppContext().getString(R.string.club))) {
				icon = R.drawable.denon_launch_club;
			} else {
				icon = R.drawable.denon_launch;
			}
		} catch (Exception e) {
			// keep the default icon
		}
		builder.setSmallIcon(icon);
		log("NOTIFICATION]]]]]]]]]]]]]]]          -  1");
		Notification status = builder.build();

		// The custom content view with buttons is used from Jelly Bean on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			status = attachRemoteViews(status, paused);
		}

		if (!paused) {
			startForeground(2, status);
		} else {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(2, status);
		}
	}

	@SuppressLint("NewApi")
	private Notification attachRemoteViews(Notification notification, boolean paused) {
		RemoteViews rv = new RemoteViews(this.getPackageName(), R.layout.media_server_notification_normal);

		updateRemoteViews(rv, paused);

		notification.contentView = rv;
		return notification;
	}

	/**
	 * Fills the custom layout of the notification. Title and second line follow the same fallbacks
	 * as updateNotification. For radio, the next button is hidden and the second line shows the
	 * stream artist or the station subtext.
	 */
	private void updateRemoteViews(RemoteViews rv, boolean paused) {

		final long albumId = getAlbumId();
		String titleName = getTitle();

		if (titleName == null || titleName.equals("")) {
			titleName = getCurrentUri();
		}

		String artistName = getArtist();

		if (artistName == null || artistName.equals("")) {
			artistName = getString(R.string.unknown_artist);
		}

		String secondLine = getAlbum();
		if (secondLine == null || secondLine.equals("")) {
			secondLine = getString(R.string.notification_alt_info, artistName);
		} else {
			secondLine = getString(R.string.notification_artist_album, artistName, secondLine);
		}

		log("Updating");
		log("Playing? --> " + isPlaying());
		log("isSourceRadioStream? --> " + isRadioSource());

		// With paused false, the pause icon always shows. With paused true, the icon follows the
		// actual state: a playing stream shows stop, a playing track shows pause, and anything
		// idle shows play.
		if (paused) {
			if (isPlaying()) {
				if (isRadioSource()) {
					rv.setImageViewResource(R.id.widget_playpause, R.drawable.play_controls_stop);
				} else {
					rv.setImageViewResource(R.id.widget_playpause, R.drawable.playcontrols_pause);
				}
			} else {
				rv.setImageViewResource(R.id.widget_playpause, R.drawable.playcontrols_play);
			}
		} else {
			rv.setImageViewResource(R.id.widget_playpause, R.drawable.playcontrols_pause);
		}

		Bitmap b = null;
		if (prefs.getBoolean("retrievealbumart", true)) {
			if (albumId != -1) {
				b = getAlbumArt(albumId);
				if (b != null) {
					rv.setImageViewBitmap(R.id.widget_coverart, b);
				}
			} else if ((radioIsSource)) {
				String albumArtUrl = null;
				if (mediaUtils.getSongArtUrl() != null && !mediaUtils.getSongArtUrl().contains("null")) {
					albumArtUrl = mediaUtils.getSongArtUrl();
				} else {
					albumArtUrl = mediaUtils.getStationImage();
				}
				if (albumArtUrl != null) {
					b = loadRadioArt(albumArtUrl);
					if (b != null) {
						rv.setImageViewBitmap(R.id.widget_coverart, b);
					}
				}
			}
		}
		if (isRadioSource()) {
			rv.setViewVisibility(R.id.widget_nexttrack, View.GONE);

			if (getMediaUtils().getSongArtist() != null) {
				secondLine = getMediaUtils().getSongArtist();
			} else {
				secondLine = getMediaUtils().getStationSubtext();
			}
		} else {
			rv.setViewVisibility(R.id.widget_nexttrack, View.VISIBLE);

		}

		rv.setTextViewText(R.id.widget_artist, titleName);
		rv.setTextViewText(R.id.widget_track, secondLine);

		rv.setOnClickPendingIntent(R.id.widget_playpause, buildControlIntent(2, "togglepause"));
		rv.setOnClickPendingIntent(R.id.widget_nexttrack, buildControlIntent(3, "next"));
		rv.setOnClickPendingIntent(R.id.notificationDelete, buildControlIntent(7, "kill"));
	}

	/**
	 * Each button uses its id as the request code. PendingIntents that differ only in extras would
	 * otherwise resolve to the same one and carry the same command.
	 */
	private PendingIntent buildControlIntent(int buttonId, String command) {
		Intent intent = new Intent(DENONApplication.getAppContext(), MediaPlaybackService.class);
		intent.setAction("com.zendanor.denonaudio.musicservicecommand");
		intent.putExtra("buttonId", buttonId);
		intent.putExtra("command", command);

		return PendingIntent.getService(DENONApplication.getAppContext(), buttonId, intent, 0);
	}

	/**
	 * Resets a prepared player and clears the path and cursor. With saveState true, it also drops
	 * the notification, arms the idle stop and clears playing. With false, it keeps the
	 * notification and the playing flag, as track changes need.
	 */
	private void stopPlayback(boolean saveState) {
		if (multiPlayer.isPrepared()) {
			multiPlayer.reset();
		}
		// Reset mCurrentPath Path
		currentPath = null;

		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		if (saveState) {
			stopForegroundService();
		} else {
			stopForeground(false);
		}
		if (saveState) {
			playing = false;

		}
	}

	/**
	 * Stops playback and resets the player to the beginning of the file. You
	 * can call play to restart playback from the beginning of the file.
	 */
	public void stop() {
		stopPlayback(true);
	}

	/**
	 * Pauses playback (call play() to resume)
	 */
	public void pause(boolean stop) {
		// With stop true, the notification is removed and the idle stop armed; with false, the
		// notification stays.
		synchronized (this) {

			// Cancels a running fade-up so it cannot raise the volume after the pause.
			playerHandler.removeMessages(6);
			if (isPlaying()) {

				multiPlayer.pause();
				if (stop) {
					stopForegroundService();
				} else {
					stopForeground(false);
				}
				playing = false;
				notifyChange("com.zendanor.denonaudio.playstatechanged");
			}
			// Cleared even when nothing was playing.
			resumeOnConnect = false;
		}
	}

	/**
	 * Returns whether something is currently playing
	 * 
	 * @return true if something is playing (or will be playing shortly, in case
	 *         we're currently transitioning between tracks), false if not.
	 */
	public boolean isPlaying() {
		return playing;
	}

	/*
	 * Called when playback is paused or stopped.
	 */
	private void stopForegroundService() {
		// Restarts the one-minute idle stop, then leaves foreground mode and removes the
		// notification.
		idleStopHandler.removeCallbacksAndMessages(null);
		Message msg = idleStopHandler.obtainMessage();
		idleStopHandler.sendMessageDelayed(msg, 60000);
		stopForeground(true);
	}

	/**
	 * Sets the shuffle mode for the current playlist
	 * 
	 * @param shuffleMode
	 *            The new shuffle mode
	 */
	public void setShuffleMode(int shuffleMode) {
		synchronized (this) {
			// With an empty queue, even an unchanged mode is rebroadcast.
			if (this.shuffleMode != shuffleMode || playlistLength <= 0) {
				this.shuffleMode = shuffleMode;
				// Only the modes and position are saved, not the queue.
				saveState(false);
				log("Broadcasting shuffle");
				notifyChange("com.zendanor.denonaudio.shufflemodechanged");
			}
		}
		return;
	}

	/**
	 * Returns the shuffle mode
	 */
	public int getShuffleMode() {
		return shuffleMode;
	}

	/**
	 * Sets the repeat mode for the current playlist
	 * 
	 * @param repeatmode
	 *            The new repeat mode
	 */
	public void setRepeatMode(int repeatmode) {
		synchronized (this) {
			repeatMode = repeatmode;
			saveState(false);
			log("Broadcasting repeat");
			notifyChange("com.zendanor.denonaudio.repeatmodechanged");
		}
		return;
	}

	/**
	 * Returns the repeat mode
	 */
	public int getRepeatMode() {
		return repeatMode;
	}

	/**
	 * Returns the path of the currently playing file, or null if no file is
	 * currently playing.
	 */
	public String getPath() {
		return currentPath;
	}

	/**
	 * Returns the rowid of the currently playing file, or -1 if no file is
	 * currently playing.
	 */
	public long getAudioId() {
		// Radio always gives -1. For local tracks, the id is returned only when the player is
		// prepared and playPos is set, and a null playlist is first reloaded from the queue
		// playlist.
		synchronized (this) {
			if (radioIsSource) {
				log("Fix return for radio");
			} else {
				if (playlist == null) {
					setupDenonQueue(true);
				}
				if (playlist != null) {
					if (multiPlayer != null && playPos >= 0 && multiPlayer.isPrepared()) {
						try {
							return playlist[playPos];
						} catch (ArrayIndexOutOfBoundsException e) {
							AppLog.error(TAG, "Error --> " + e);
						} catch (Exception e) {
							AppLog.error(TAG, "Error --> " + e);
						}
					}
				} else {
					AppLog.error(TAG, "============ mPlayList was NULL - we need to fix this!");
				}
			}
			return -1;
		}
	}

	/**
	 * Returns the position in the queue
	 * 
	 * @return the position in the queue
	 */
	public int getQueuePosition() {
		synchronized (this) {
			return playPos;
		}
	}

	/**
	 * Starts playing the track at the given position in the queue.
	 * 
	 * @param pos
	 *            The position in the queue of the track that will be played.
	 */
	public void setQueuePosition(int pos) {
		synchronized (this) {
			// Resets the old source while keeping the notification, then opens the track at pos.
			stopPlayback(false);
			playPos = pos;
			openCurrent();
			notifyChange("com.zendanor.denonaudio.metachanged");
		}
	}

	/**
	 * Gets the artist name for the currently playing track.
	 * 
	 * @return The artist name, null if not found.
	 */
	public String getArtist() {
		synchronized (this) {
			log("Radioissource = " + radioIsSource);
			String sRetval = null;

			log("A-");
			// Radio tags come from MediaUtils and stay null until stream metadata arrives; local
			// tags come from the cursor.
			if (radioIsSource) {
				log("B-");
				if ((getMediaUtils().getSongArtist() != null)) {

					log("C-");
					sRetval = getMediaUtils().getSongArtist();

				} else {
					log("F-");

				}
			} else {
				log("D-");
				if (cursor == null) {
					log("E-");
					log("mCursor was NULL!!!!!!!!!!!!!!!!!!>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					return sRetval;
				}
				sRetval = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ARTIST));
			}
			return sRetval;
		}
	}

	/**
	 * Gets the artist id for the currently playing track.
	 * 
	 * @return The artist id, -1 if not found.
	 */
	public long getArtistId() {
		synchronized (this) {
			if (cursor == null) {
				return -1;
			}
			return cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.ARTIST_ID));
		}
	}

	/**
	 * Gets the album name for the currently playing track.
	 * 
	 * @return The album name
	 */
	public String getAlbum() {
		synchronized (this) {
			if (cursor == null) {
				return null;
			}
			return cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ALBUM));
		}
	}

	/**
	 * Gets the album id for the currently playing track.
	 * 
	 * @return The album id
	 */
	public long getAlbumId() {
		synchronized (this) {
			if (cursor == null) {
				return -1;
			}
			return cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.ALBUM_ID));
		}

	}

	/**
	 * Gets the song name for the currently playing track.
	 * 
	 * @return The song name
	 */
	public String getTitle() {
		synchronized (this) {
			log("Radioissource = " + radioIsSource);
			String sRetval = null;

			log("1-");
			// Uses the same source split as getArtist: the stream title for radio, the cursor's
			// title otherwise.
			if (radioIsSource) {
				log("2-");

				if ((getMediaUtils().getSongTitle() != null)) {

					log("3-");

					sRetval = getMediaUtils().getSongTitle();
				} else {
					log("6-");
				}
			} else {

				log("4-");
				log("DEBUGGER---> mPlayListLen= " + playlistLength);

				if (cursor == null) {
					log("5-");
					log("mCursor was NULL!!!!!!!!!!!!!!!!!!>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					return sRetval;
				}
				sRetval = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.TITLE));

			}
			return sRetval;
		}

	}

	/**
	 * Gets the duration of the file.
	 * 
	 * @return The duration in milliseconds, -1 for radio or when nothing is
	 *         prepared
	 */
	public long getDuration() {
		AppLog.error(TAG, "Get Duration called from mediaservice - normal method");

		if (multiPlayer != null && multiPlayer.isPrepared() && !radioIsSource) {
			return multiPlayer.getDuration();
		}
		return -1;
	}

	/**
	 * Gets the current playback position in the file.
	 * 
	 * @return The current position in milliseconds
	 */
	public long getPosition() {
		// Returns -1 when unprepared. The "previous" rule in onStartCommand treats that like the
		// start of a track.
		if (multiPlayer != null && multiPlayer.isPrepared()) {
			return multiPlayer.getPosition();
		}
		return -1;
	}

	public Bitmap getAlbumArt(long albumId) {
		synchronized (this) {
			return decodeAlbumArt(albumId);
		}
	}

	/**
	 * Reads the bitmap for url through the shared ImageCache.
	 */
	public Bitmap loadRadioArt(String url) {
		return ImageCache.getInstance().getBitmap(url);
	}

	/**
	 * Starts from the missing-cover placeholder and replaces it with the decoded album art
	 * whenever the art file for albumId opens. An exception keeps the placeholder, or null if the
	 * placeholder failed too.
	 */
	private Bitmap decodeAlbumArt(long albumId) {

		Bitmap artBitmap;
		try {
			Drawable defaultDrawable = DENONApplication.getAppContext().getResources()
					.getDrawable(R.drawable.nowplaying_album_missing_background);
			artBitmap = MediaUtils.drawableToBitmap(defaultDrawable);
		} catch (Exception e) {
			AppLog.error(TAG, "processBitmap error --> " + e);
			artBitmap = null;
		}

		ContentResolver resolver = getApplicationContext().getContentResolver();
		// Try to load real art
		Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

		try {
			Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
			ParcelFileDescriptor parcelAlbumArt = resolver.openFileDescriptor(uri, "r");
			if (parcelAlbumArt != null) {
				FileDescriptor albumArt = parcelAlbumArt.getFileDescriptor();
				artBitmap = BitmapFactory.decodeFileDescriptor(albumArt);
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Error with processBitmap --> " + e);
		}

		return artBitmap;
	}

	/**
	 * Seeks to the position specified.
	 * 
	 * @param pos
	 *            The position to seek to, in milliseconds
	 */
	public long seek(long pos) {
		if (multiPlayer != null && multiPlayer.isPrepared()) {
			// Clamps into [0, duration]: with a 180000 ms track, 200000 becomes 180000 and -5
			// becomes 0. Returns -1 when unprepared.
			if (pos < 0) {
				pos = 0;
			}
			if (pos > multiPlayer.getDuration()) {
				pos = multiPlayer.getDuration();
			}
			return multiPlayer.seekTo(pos);
		}
		return -1;
	}

	/**
	 * Get the audio session ID for the player used by this service
	 * 
	 * @return the audio session ID, -1 if there is no player.
	 */
	public int getAudioSessionId() {
		if (multiPlayer != null) {
			synchronized (this) {
				return multiPlayer.getAudioSessionId();
			}
		}
		return -1;
	}

	/**
	 * Inserts an empty playlist named by the queue name string resource.
	 */
	private static void createDenonQueue(Context context) {
		AppLog.debug(TAG, "::: create_queue");
		String queueName = context.getString(R.string.denon_queue);
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues(1);
		values.put(MediaStore.Audio.Playlists.NAME, queueName);
		resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Finds the queue playlist by name, creating it and querying again when absent. Single quotes
	 * in the name are doubled for the SQL literal, so it's becomes 'it''s'. Returns -1 when the
	 * query yields no cursor or no row.
	 */
	public static int getDenonQueueId() {
		String queueName = DENONApplication.getAppContext().getString(R.string.denon_queue).replace("'", "''");
		String[] projection = new String[] { "_id", MediaStore.Audio.Playlists.NAME, "_ID" };
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		String selection = "name = '" + queueName + "'";
		CursorLoader cursorLoader = new CursorLoader(DENONApplication.getAppContext(), uri, projection, selection,
				null, null);
		Cursor playlists = cursorLoader.loadInBackground();
		int count;
		try {
			count = playlists.getCount();
		} catch (Exception e) {
			AppLog.error("TEST", "We just had an exception ----------------------------> " + e);
			return -1;
		}
		if (count <= 0) {
			// the queue playlist does not exist yet, create it and query again
			createDenonQueue(DENONApplication.getAppContext());
			playlists = cursorLoader.loadInBackground();
			count = playlists.getCount();
		}
		int queue_id;
		if (count > 0) {
			int column = playlists.getColumnIndexOrThrow("_id");
			playlists.moveToPosition(0);
			queue_id = playlists.getInt(column);
			playlists.close();
		} else {
			playlists.close();
			queue_id = -1;
		}
		return queue_id;
	}

	/**
	 * Fetched lazily from the application, because onCreate loads the queue before it assigns this
	 * field.
	 */
	private MediaUtils getMediaUtils() {
		if (mediaUtils == null) {
			mediaUtils = DENONApplication.getMediaUtils();
		}
		return mediaUtils;
	}

	private void setupDenonQueue(boolean force) {
		log("::: setupDenonQueue :::");
		// MediaUtils gives the queue playlist's id. force reloads the queue
		// even when a playlist already exists.
		int queue_id = getMediaUtils().getQueueId();
		log("+++++++++++++ Queue ID = " + queue_id);
		// A negative id means there is no queue playlist, and nothing changes.
		if (queue_id >= 0) {
			String[] projection = new String[] { "audio_id", MediaStore.Audio.Playlists.Members._ID,
					MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE };
			Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", queue_id);
			Cursor members = new CursorLoader(DENONApplication.getAppContext(), uri, projection, null, null, null)
					.loadInBackground();
			int column = members.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
			members.moveToFirst();
			int count = members.getCount();
			log("-------------------------------------");
			log("Here we go---------------------------");
			log("queueid: " + queue_id);
			log("COUNT: " + count);
			log("-------------------------------------");
			// Ids are read in the members' order into an array twice the count. playlistLength is
			// left as it was, and an empty queue leaves playlist untouched.
			if (playlist != null && !force) {
				AppLog.debug(TAG, "*** mPlaylist already exists ***");
			} else if (count > 0) {
				long[] newlist = new long[count * 2];
				for (int i = 0; i < count; i++) {
					newlist[i] = members.getLong(column);
					members.moveToNext();
				}
				playlist = newlist;
			} else {
				AppLog.debug(TAG, "*** There is no music queue! ***");
			}
			members.close();
		}
	}

	/**
	 * Wraps the FFmpeg player together with its listeners and audio effects.
	 */
	private class PlayerWrapper {

		/**
		 * Receives the track-end and server-death messages; onCreate sets it once.
		 */
		private Handler handler;
		private AudioEffects audioEffects;
		private FFmpegPlayer player = new FFmpegPlayer();
		/**
		 * True as soon as prepareAsync has been issued without an exception, before onPrepared
		 * fires. Reset and a server death clear it.
		 */
		private boolean prepared = false;

		/**
		 * Runs when the source is ready. It opens an audio effect session, ends the loading
		 * dialog, starts playback, broadcasts the new track and the start, and redraws the
		 * notification. For radio with stream metadata enabled, it then restarts the 10-second
		 * metadata poll; for local tracks, it stops any poll.
		 */
		FFmpegPlayer.PreparedListener preparedListener = new FFmpegPlayer.PreparedListener() {
			@Override
			public void onPrepared(FFmpegPlayer mp) {
				AppLog.debug(TAG, "We are PREPARED at spot 2");
				Intent audioEffectsIntent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
				audioEffectsIntent.putExtra("android.media.extra.AUDIO_SESSION", getAudioSessionId());
				audioEffectsIntent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
				sendBroadcast(audioEffectsIntent);
				AppLog.error("Music", "(((( ONPREPARED)))");
				removeStickyBroadcast(new Intent("com.zendanor.denonaudio.startdialog"));
				sendBroadcast(new Intent("com.zendanor.denonaudio.stopdialog"));
				play();
				notifyChange("com.zendanor.denonaudio.metachanged");
				notifyChange("com.zendanor.denonaudio.playbackstarted");
				updateNotification(true);
				if (shoutcastEnabled) {
					if (radioIsSource) {
						log("Started metadata lookup. radioIsSource Value is: " + radioIsSource);
						running = true;
						if (timer != null) {
							timer.cancel();
						}
						timer = new Timer();
						timer.schedule(new MetadataTimerTask(), 3000, 10000);
					} else {
						log("Metadatatask is not running, radioIsSource = false");
						if (metadataTask != null) {
							metadataTask.stopTask();
							metadataTask = null;
						}
						if (timer != null) {
							timer.cancel();
						}
					}
				} else {
					log("Metadatatask is not running, mRetrieveShoutCastMetadata = false");
				}
			}
		};

		FFmpegPlayer.CompletionListener completionListener = new FFmpegPlayer.CompletionListener() {
			@Override
			public void onCompletion(FFmpegPlayer mp) {
				// Hold a temporary wakelock until the track-ended message is
				// handled; it is released by the wakelock message or the
				// timeout.
				wakeLock.acquire(30000);
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
			}
		};

		FFmpegPlayer.ErrorListener errorListener = new FFmpegPlayer.ErrorListener() {
			@Override
			public boolean onError(FFmpegPlayer mp, int what, int extra) {
				AppLog.debug("MultiPlayer", "Error: " + what + "," + extra);

				switch (what) {
				// The server died. The player is rebuilt with its wake mode,
				// and message 3 is sent after 2 seconds so the handler can reopen or advance.
				// Returning true marks the error as handled.
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					prepared = false;
					player.release();
					player = new FFmpegPlayer();
					player.setWakeMode(MediaPlaybackService.this, PowerManager.PARTIAL_WAKE_LOCK);
					handler.sendMessageDelayed(handler.obtainMessage(3), 2000);
					return true;
				default:
					AppLog.debug("MultiPlayer", "Error: " + what + "," + extra);
					break;
				}
				return false;
			}
		};

		/**
		 * Partial wake mode keeps the CPU running while the player plays.
		 */
		public PlayerWrapper() {
			player.setWakeMode(MediaPlaybackService.this, PowerManager.PARTIAL_WAKE_LOCK);
		}

		public void setDataSource(String path) {
			prepared = prepareSource(player, path);
		}

		private boolean prepareSource(FFmpegPlayer player, String path) {
			boolean retval = false;
			try {
				player.reset();
				player.setOnPreparedListener(null);
				if (path.startsWith("content://")) {
					player.setDataSource(MediaPlaybackService.this, Uri.parse(path));
				} else {
					player.setDataSource(path);
				}
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnPreparedListener(preparedListener);
				player.setOnCompletionListener(completionListener);
				player.setOnErrorListener(errorListener);

				player.prepareAsync();
				retval = true;
			} catch (IOException ex) {
				prepared = false;
			} catch (IllegalArgumentException ex) {
				prepared = false;
			}
			return retval;
		}

		public boolean isPrepared() {
			return prepared;
		}

		public void start() {
			MediaUtils.addRecentEntry(new Exception("MultiPlayer.start called"));
			player.start();
		}

		/**
		 * Clears prepared, so play, seek and position calls treat the player as idle.
		 */
		public void reset() {
			player.reset();
			prepared = false;
		}

		public void release() {
			reset();
			player.release();
			releaseAudioEffects();
		}

		public void pause() {
			player.pause();
		}

		public void setHandler(Handler mHandler) {
			handler = mHandler;
		}

		public long getDuration() {

			AppLog.error(TAG, "Get Duration called from mediaservice in the multi-player");

			if (player != null)
				return player.getDuration();
			return 0;
		}

		public long getPosition() {
			if (player != null)
				return player.getCurrentPosition();
			return 0;
		}

		/**
		 * Returns the requested position, not one read back from the player.
		 */
		public long seekTo(long whereto) {
			if (player != null)
				player.seekTo((int) whereto);
			return whereto;
		}

		public void setVolume(float vol) {
			if (player != null)
				player.setVolume(vol, vol);
		}

		public int getAudioSessionId() {
			return player.getAudioSessionId();
		}

		/**
		 * Audio effects section
		 */

		public void initAudioEffects(FFmpegPlayer mpCurrent) {
			// Creates the effects once, on versions after Froyo, attached to the given player. On
			// failure the field stays null, and the next call tries again.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				if (audioEffects == null) {
					try {
						audioEffects = new AudioEffects(DENONApplication.getAppContext());
						audioEffects.attach(mpCurrent);
					} catch (Exception e) {
						AppLog.errorThrowable(TAG, "create audioFX error", e);
						audioEffects = null;
					}
				}
			}
		}

		private AudioEffects getAudioEffects(FFmpegPlayer mpCurrent) {
			if (mpCurrent != null)
				initAudioEffects(mpCurrent);
			return audioEffects;
		}

		private void releaseAudioEffects() {
			if (audioEffects != null) {
				audioEffects.release();
				audioEffects = null;
			}
		}

		public boolean isEffectEnabled() {
			// Each effect getter creates the effects on first use and gives a neutral value when
			// they cannot be created.
			return getAudioEffects(player) != null ? audioEffects.isEffectEnabled() : false;
		}

		/**
		 * Apply failures are ignored; the enabled flag is still set.
		 */
		public void setEffectEnabled(boolean enabled) {
			if (getAudioEffects(player) != null) {
				audioEffects.setEffectEnabled(enabled);
				try {
					audioEffects.apply();
				} catch (Exception e) {
				}
			}
		}

		public int getVirtualizerStrength() {
			return getAudioEffects(player) != null ? audioEffects.getVirtualizerStrength() : 0;
		}

		public void setBandLevel(short level) {
			if (getAudioEffects(player) != null)
				audioEffects.setBandLevel(level);
		}

		public void setBassBoost(boolean enabled) {
			if (getAudioEffects(player) != null) {
				audioEffects.setBassBoostEnabled(enabled);
				try {
					audioEffects.apply();
				} catch (Exception e) {
				}
			}
		}

		public boolean isBassBoostEnabled() {
			return getAudioEffects(player) != null ? audioEffects.isBassBoostEnabled() : false;
		}

		public int getBassStrength() {
			return getAudioEffects(player) != null ? audioEffects.getBassStrength() : 0;
		}

		public void setPreset(short preset) {
			if (getAudioEffects(player) != null)
				audioEffects.setPreset(preset);
		}

	}

	/**
	 * Reads one stream's artist and title in the background and publishes them through MediaUtils
	 * and metachanged broadcasts. When the title is new, or the run is forced, it looks up cover
	 * art and publishes the art URL with artchanged.
	 */
	protected class MetadataTask extends AsyncTask<RadioRequest, Void, Void> {

		@Override
		protected Void doInBackground(RadioRequest... params) {
			return lookup(params);
		}

		protected Void lookup(RadioRequest... params) {
			// Only the first request is used.
			boolean forceRun = params[0].forceRun;
			URL stationUrl = params[0].url;

			log("******************************");
			log("*** mForceRun = " + forceRun);
			log("*** running = " + running);
			log("*** mURL = " + stationUrl);
			log("******************************");
			// With running cleared, the whole lookup is skipped, so stopTask on a queued task
			// turns it into a no-op.
			if (running == true) {
				radioMetadataReader = new RadioMetadataReader(stationUrl);
				try {
					radioMetadataReader.connect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String artist = null;
				String title = null;
				try {
					artist = radioMetadataReader.getArtist();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					title = radioMetadataReader.getTitle();
				} catch (IOException e) {
					e.printStackTrace();
				}

				log("" + "____________________________________________________\n");
				log("" + "____DEBUG____ ---> Artist: " + artist + "______ Title: " + title);
				log("" + "____________________________________________________");
				if (artist != null) {
					log("GOT ARTIST ==> " + artist);
					getMediaUtils().setSongArtist(artist);
					notifyChange("com.zendanor.denonaudio.metachanged");
				}
				if (title != null) {
					log("GOT TITLE ==> " + title);
					getMediaUtils().setSongTitle(title);
					notifyChange("com.zendanor.denonaudio.metachanged");
				}

				// If either tag is missing, the art is reset to the station's default.
				if ((artist == null) || (title == null)) {
					log("Setting current playing image back to the actual station image.");
					getRadioWorker().setDefaultStation();
				}
				if (artist != null && title != null) {
					log("************************************");
					log("============ TITLE: " + title);
					log("============ LAST TITLE: " + lastTitle);
					log("************************************");
					// Case is ignored: a last title "Song A" and a new "song a" count as the same,
					// so no art lookup runs unless forced.
					if (!title.equalsIgnoreCase(lastTitle) || forceRun) {
						if (forceRun) {
							log("******************************");
							log("*** COVERART LOOKUP FORCED ***");
							log("******************************");
						}
						lastTitle = title;
						String songLookupUrl = ipBuilder.getSongLookupUrl(artist, title);
						if (songLookupUrl != null) {
							log("myRadioArtURL was not null --> " + songLookupUrl);
							AppLog.info(TAG, "__________COVERART PARSING______________");
							coverArtActivity.fetchMetadata(songLookupUrl);
							AppLog.info(TAG, "__________COVERART PARSING______________");

						} else {
							log("<<<<<<<<<<<<< myRadioArtURL was NULL >>>>>>>>>>>>>");
						}
						String albumArtUrl = ipBuilder.getAlbumArtUrl();
						log("----------- DEBUG - ourArtURL =====> " + albumArtUrl);

						if (albumArtUrl != null) {
							// A URL containing "null" falls back to the station image.
							if (albumArtUrl.contains("null")) {
								log("We should load the station art here============================= !!!!!!!!!!!!!1");
								log("Setting current playing image back to the actual station image. ----- 22");
								getMediaUtils().setSongArtUrl(getMediaUtils().getStationImage());
								log("Sending Art Changed");
								notifyChange("com.zendanor.denonaudio.artchanged");
							} else {
								log("IS ART VALID?????????????/");
								getMediaUtils().setSongArtUrl(albumArtUrl);
								notifyChange("com.zendanor.denonaudio.artchanged");
							}
						}
					}
				}
			}
			return null;
		}

		public void stopTask() {
			AppLog.info(TAG, "RADIO METADATA STOPPED!");
			running = false;
		}

		/**
		 * Runs on the main thread before the background work and recreates the lookup helpers if
		 * they were cleared.
		 */
		@Override
		protected void onPreExecute() {
			if (ipBuilder == null) {
				ipBuilder = new IP_Builder();
			}
			if (coverArtActivity == null) {
				log("using a NEW RADIO COVERART ACTIVITY");
				coverArtActivity = new RadioCoverArtActivity();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			onLookupDone(result);
		}

		protected void onLookupDone(Void result) {
			log("Metadata lookup Sleeping");
		}
	}

	/**
	 * The Timer thread only posts refreshRunnable to mainHandler, because an AsyncTask must be
	 * started from the main thread.
	 */
	private class MetadataTimerTask extends TimerTask {

		@Override
		public void run() {
			mainHandler.post(refreshRunnable);
		}

		private Runnable refreshRunnable = new Runnable() {

			@Override
			public void run() {
				log("********* MYTIMERTASK CALLED*********************");
				lookupMetadata(currentPath, false);
				// Once no client is bound or playback has stopped, the timer is cancelled; the
				// lookup for this tick has already been started.
				if ((!MediaPlaybackService.this.bound || !MediaPlaybackService.this.isPlaying())) {
					timer.cancel();
					timer.purge();
				}
			}
		};
	}

	/**
	 * Forwards each remote call to the service through a weak reference. Radio details live in the
	 * Station created by openStation. Setters called before that do nothing, and several also save
	 * their value under a "lastStation" preference key.
	 */
	static class ServiceBinder extends IMediaPlaybackService.Stub {
		Station station;
		WeakReference<MediaPlaybackService> mService;

		ServiceBinder(MediaPlaybackService service) {
			mService = new WeakReference<MediaPlaybackService>(service);
		}

		@Override
		public void openQueue(long[] ids, int position) {
			mService.get().openQueue(ids, position);

		}

		@Override
		public int getQueuePosition() {
			return mService.get().getQueuePosition();
		}

		@Override
		public void setQueuePosition(int position) {
			mService.get().setQueuePosition(position);

		}

		@Override
		public boolean isPlaying() {
			return mService.get().isPlaying();
		}

		@Override
		public void stop() {
			mService.get().stop();
		}

		@Override
		public void pause() {
			// Pauses with the notification removed.
			mService.get().pause(true);
		}

		@Override
		public void play() {
			mService.get().play();
		}

		@Override
		public void previous() {
			mService.get().handlePreviousTrack();
		}

		@Override
		public void next() {
			mService.get().handleNextTrack(true);
		}

		@Override
		public String getTitle() {
			return mService.get().getTitle();
		}

		@Override
		public String getAlbum() {
			return mService.get().getAlbum();
		}

		@Override
		public long getAlbumId() {
			return mService.get().getAlbumId();
		}

		@Override
		public String getArtist() {
			return mService.get().getArtist();
		}

		@Override
		public long getArtistId() {
			return mService.get().getArtistId();
		}

		@Override
		public void enqueue(long[] list, int action) {
			mService.get().enqueue(list, action);
		}

		@Override
		public long[] getQueue() {
			return mService.get().getQueue();
		}

		@Override
		public void moveQueueItem(int from, int to) {
			mService.get().moveQueueItem(from, to);
		}

		@Override
		public String getPath() {
			return mService.get().getPath();
		}

		@Override
		public long getAudioId() {
			return mService.get().getAudioId();
		}

		@Override
		public long getPosition() {
			return mService.get().getPosition();
		}

		@Override
		public long getDuration() {
			AppLog.error(TAG, "Get Duration called from mediaservice in the service binder");
			return mService.get().getDuration();
		}

		@Override
		public long seekTo(long whereto) {
			return mService.get().seek(whereto);
		}

		@Override
		public void setShuffleMode(int shufflemode) {
			mService.get().setShuffleMode(shufflemode);
		}

		@Override
		public int getShuffleMode() {
			return mService.get().getShuffleMode();
		}

		@Override
		public void setRepeatMode(int repeatmode) {
			mService.get().setRepeatMode(repeatmode);
		}

		@Override
		public int getRepeatMode() {
			return mService.get().getRepeatMode();
		}

		@Override
		public int getAudioSessionId() {
			return mService.get().getAudioSessionId();
		}

		@Override
		public String getPositionText() {
			return mService.get().getPositionText();
		}

		@Override
		public int getCurrentAudioId() {
			return mService.get().getCurrentAudioId();
		}

		@Override
		public String getCurrentUri() {
			return mService.get().getCurrentUri();
		}

		@Override
		public void setSleepTimer(int minutes) {
			mService.get().setSleepTimer(minutes);
		}

		@Override
		public int getSleepMinutes() {
			return mService.get().getSleepMinutes();
		}

		@Override
		public void setStationInfo(String info) {
			if (station != null) {
				station.SetStationINFO(info);
			}
		}

		@Override
		public void removeTrackFromQueue(int position) {
			mService.get().removeTrackFromQueue(position);
		}

		@Override
		public void updateRadioArt() {
			if (mService != null) {
				mService.get().updateRadioArt();
			}
		}

		@Override
		public String getStationImage() {
			return station != null ? station.getStationIMAGE() : null;
		}

		@Override
		public void openPath(String path, boolean isRadio) {
			// The marker title forces the next stream title to count as new. The source kind must
			// be set before openPath chooses its branch.
			lastTitle = "radioJustStarted";
			radioIsSource = isRadio;
			AppLog.debug(TAG, "RADIOISSOURCE set to: " + radioIsSource);
			AppLog.debug(TAG, "PATH to OPEN: " + path);
			mService.get().openPath(path, true);
		}

		@Override
		public String getStationInfo() {
			return station != null ? station.getStationINFO() : null;
		}

		@Override
		public void setStationImage(String url) {
			if (station != null) {
				try {
					// A failed preference write is ignored; the station is updated either way.
					mService.get().savePref("lastStationIMAGE", url);
				} catch (Exception e) {
				}
				station.setStationArt(url);
			}
		}

		@Override
		public void setCurrentArtwork(String url) {
			if (station != null) {
				station.setCurrentArtwork(url);
				if (mService != null) {
					mService.get().updateNotification(true);
				}
			}
		}

		@Override
		public String getCurrentArtwork() {
			return station != null ? station.getCurrentArtwork() : null;
		}

		@Override
		public void setRadioOptionsUrl(String url) {
			if (station != null) {
				station.setRadioOptionsURL(url);
			}
		}

		@Override
		public void openStation(String name) {
			try {
				mService.get().savePref("lastStationNAME", name);
			} catch (Exception e) {
			}
			// Each call starts a fresh Station, dropping the fields set for the previous one.
			this.station = new Station(name);

		}

		@Override
		public void setStationId(String id) {
			if (station != null) {
				try {
					mService.get().savePref("lastStationID", id);
				} catch (Exception e) {
				}
				station.setStationID(id);
			}
		}

		@Override
		public String getStationId() {
			return station != null ? station.getStationID() : null;
		}

		@Override
		public void refreshMetadata() {
			if (mService != null) {
				// Marker title, so the forced lookup also treats the current title as new.
				lastTitle = "REFRESH_NOW";
				mService.get().forceMetadataRefresh();
			}
		}

		@Override
		public void setStationPreset(boolean isPreset) {
			if (isPreset == true) {
				mService.get().savePref("lastStationISPRESET", "true");
			} else if (isPreset == false) {
				mService.get().savePref("lastStationISPRESET", "false");
			}
			if (station != null) {
				station.setIsAPRESET(isPreset);
			}
		}

		@Override
		public boolean isStationPreset() {
			if (station != null) {
				log("mservice -- PRESET ---- 1");
				return station.getIsAPreset();
			} else {
				log("mservice -- PRESET ---- 2");
				return false;
			}
		}

		@Override
		public void setStationSlogan(String slogan) {
			if (station != null) {
				try {
					mService.get().savePref("lastStationSLOGAN", slogan);
				} catch (Exception e) {
				}
				station.setStationSLOGAN(slogan);
			}
		}

		@Override
		public void restoreLastItem() {
			mService.get().restoreLastItem();
		}

		@Override
		public boolean restoreLastSource() {
			return mService.get().restoreLastSource();
		}

		@Override
		public String getPref(String key, String defaultValue) {
			return mService.get().getPref(key, defaultValue);
		}

		@Override
		public void setupQueue(boolean force) throws RemoteException {
			mService.get().setupDenonQueue(force);
		}

		@Override
		public void notifyChange(String action) {
			mService.get().notifyChange(action);
		}

		@Override
		public int getQueueId() throws RemoteException {
			return getDenonQueueId();
		}

		@Override
		public String getStationUrl() {
			return station != null ? station.getStationURL() : null;
		}

		@Override
		public String getStationName() {
			return station != null ? station.getStationName() : null;
		}

		@Override
		public String queueTracks(int action, long[] ids) {
			return mService.get().queueControl(action, ids);
		}

		@Override
		public void playQueueTrack(int position) {
			mService.get().playQueueTrack(position);
		}

		@Override
		public void queueOption(int option, String name) throws RemoteException {
			mService.get().queueOption(option, name);
		}

		@Override
		public void changeQueue(long[] ids) throws RemoteException {
			mService.get().changeQueue(ids);

		}

		/**
		 * Audio Effects section
		 */

		@Override
		public void setEffectEnabled(boolean enabled) throws RemoteException {
			// Effect calls use the static player directly, not the weak service reference.
			multiPlayer.setEffectEnabled(enabled);

		}

		@Override
		public boolean isEffectEnabled() throws RemoteException {
			return multiPlayer.isEffectEnabled();
		}

		@Override
		public int getVirtualizerStrength() throws RemoteException {
			return multiPlayer.getVirtualizerStrength();
		}

		@Override
		public void setBandLevel(int level) throws RemoteException {
			multiPlayer.setBandLevel((short) level);

		}

		@Override
		public void setBassBoost(boolean enabled) throws RemoteException {
			multiPlayer.setBassBoost(enabled);

		}

		@Override
		public boolean isBassBoostEnabled() throws RemoteException {
			return multiPlayer.isBassBoostEnabled();
		}

		@Override
		public int getBassStrength() throws RemoteException {
			return multiPlayer.getBassStrength();
		}

		@Override
		public void setPreset(int preset) throws RemoteException {
			multiPlayer.setPreset((short) preset);

		}

		@Override
		public boolean isStreaming() {
			return mService.get().isRadioSource();
		}

		@Override
		public String getShowTitle() {
			return station != null ? station.getShowTitle() : null;
		}

		@Override
		public void setStationDescription(String description) {
			if (station != null) {
				station.SetStationDESCRIPTION(description);
			}
		}

		@Override
		public String getStationDescription() {
			return station != null ? station.getStationDESCRIPTION() : null;
		}

		@Override
		public void setShowTitle(String title) {
			if (station != null) {
				station.SetShowTitle(title);
			}
		}

		@Override
		public void setStationUrl(String url) {
			if (station != null) {
				try {
					mService.get().savePref("lastStationURL", url);
					// Also becomes the path the metadata timer polls.
					mService.get().currentPath = url;
				} catch (Exception e) {

				}
				station.SetStationURL(url);
			}
		}

		@Override
		public String getStationSlogan() {
			return station != null ? station.getStationSlogan() : null;
		}

		@Override
		public void setShowId(String showId) {
			if (station != null) {
				station.setShowID(showId);
			}
		}

		@Override
		public String getShowId() {
			return station != null ? station.getShowID() : null;
		}

		@Override
		public void setStreamArtist(String artist) {
			if (station != null) {
				station.setArtist(artist);
			}
		}

		@Override
		public String getStreamArtist() {
			// With stream metadata off, the station description stands in for the artist.
			return station != null ? (!mService.get().shoutcastEnabled ? station.getStationDESCRIPTION() : station
					.getArtist()) : null;
		}

		@Override
		public void setStreamTitle(String title) {
			if (station != null) {
				station.setTitle(title);
			}
		}

		@Override
		public String getStreamTitle() {
			return station != null ? station.getTitle() : null;
		}

	}

	/**
	 * The Class RandomShuffler.
	 */
	private static class RandomShuffler {

		/** The last index. */
		private int lastIndex;

		/** The random. */
		private Random random;

		/**
		 * Instantiates a new random shuffler.
		 */
		public RandomShuffler() {
			random = new Random();
		}

		/**
		 * Picks a random index, avoiding the previous one when possible.
		 * 
		 * @param size
		 *            the size
		 * @return the int
		 */
		public int pickIndex(int size) {
			// Picks a random index below size, drawing again while it equals the previous pick and
			// size is above one. lastIndex starts at 0, so with size 2 the picks alternate 1, 0,
			// 1, 0. size must be positive, since Random.nextInt rejects 0.
			int val = random.nextInt(size);

			while (true) {
				if (val == lastIndex && size > 1) {
					val = random.nextInt(size);
				} else {
					break;
				}
			}

			lastIndex = val;
			return lastIndex;
		}
	}

	/**
	 * The Class ShuffleSelector.
	 */
	private class ShuffleSelector {

		/** The last index. */
		private int lastIndex;

		/** The random. */
		private Random random;

		/**
		 * Instantiates a new shuffle selector.
		 */
		public ShuffleSelector() {
			random = new Random();
		}

		/**
		 * Picks a random index, avoiding the previous one when possible.
		 * 
		 * @param size
		 *            the size
		 * @return the int
		 */
		public int pickIndex(int size) {
			// Draws again while the value equals the previous pick (when size exceeds one) or
			// history contains the id read from playlist at that index. handleNextTrack uses the
			// result as a skip count among unplayed tracks, not as a queue index. size must be
			// positive.
			long audioId;

			int val;
			while (true) {
				val = random.nextInt(size);
				audioId = playlist[val];

				if (val == lastIndex && size > 1) {
					continue;
				}
				if (history.contains(audioId)) {
					continue;
				}
				break;
			}

			lastIndex = val;
			return lastIndex;
		}
	}

	/**
	 * Stops playback after the given number of minutes; 0 cancels the timer.
	 */
	public void setSleepTimer(int minutes) {
		synchronized (this) {
			// Any earlier timer is cancelled first. Example: 30 minutes posts a stop 1,800,000 ms
			// later.
			sleepTimerHandler.removeCallbacksAndMessages(null);
			if (minutes != 0) {
				Message msg = sleepTimerHandler.obtainMessage();
				sleepTimerHandler.sendMessageDelayed(msg, minutes * 60 * 1000);
			}
			sleepMinutes = minutes;
		}
	}

	@Override
	protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
		// Prints the queue size, position, loaded tags, path and modes for dumpsys.
		writer.println(playlistLength + " items in queue, currently at index " + playPos);
		writer.println("Currently loaded:");
		writer.println(getArtist());
		writer.println(getAlbum());
		writer.println(getTitle());
		writer.println(getPath());
		writer.println("playing: " + playing);
		writer.println("shuffle mode: " + shuffleMode);
	}

	// Verbose tracing is disabled.
	private static void log(String message) {
	}

	/**
	 * Digits for the hex queue encoding in saveState.
	 */
	private final char hexDigits[] = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
			'e', 'f' };

	public String getPositionText() {
		synchronized (this) {
			// Example: playPos 2 of 10 gives "3 / 10".
			return String.valueOf(playPos + 1) + " / " + String.valueOf(playlistLength);
		}

	}

	public int getCurrentAudioId() {
		synchronized (this) {
			if (cursor == null) {
				return -1;
			}
			// Read from the cursor's _ID column; changeQueue compares against it.
			return cursor.getInt(cursor.getColumnIndexOrThrow(AudioColumns._ID));
		}
	}

	/**
	 * With no cursor, radio falls back to the station name and local playback returns null.
	 */
	public String getCurrentUri() {
		synchronized (this) {
			if (cursor == null) {
				if (isRadioSource()) {
					return (getMediaUtils().getStationName());
				} else {
					log("X-X-X-X-X-X      WE NEED TO REVISIT THIS!");
					return null;
				}
			}
			return cursor.getString(cursor.getColumnIndexOrThrow("uri"));
		}
	}

	/**
	 * Fires once after the sleep delay and stops playback.
	 */
	private Handler sleepTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppLog.verbose(TAG, "mSleepTimerHandler called");
			stop();
		}
	};

	/**
	 * Retry step scheduled by handleFailedPlayback; it moves on as an unforced next track.
	 */
	private Handler mReplayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleNextTrack(false);
			notifyChange("com.zendanor.denonaudio.metachanged");
		}
	};

	/**
	 * Synchronized on the service, like the queue methods, while it writes the tags and may swap
	 * the cursor.
	 */
	@Override
	public synchronized void onMetadataRetrieved(long id, Metadata metadata) {
		// meta_retrieved goes out only when at least one row was updated.
		if (updateTrackMetadata(id, metadata) > 0) {
			notifyChange("com.zendanor.denonaudio.meta_retrieved");
		}

		// If the retrieved metadata is for the currently playing track,
		// reload that information and update the notification.
		if (playlist != null && id == playlist[playPos] && cursor != null) {
			Cursor c = getContentResolver().query(MediaContract.UriColumns.CONTENT_URI, projection,
					"_id=" + id, null, null);
			if (c != null) {
				c.moveToFirst();
				cursor.close();
				cursor = c;
				notifyChange("com.zendanor.denonaudio.metachanged");
				notifyChange("com.zendanor.denonaudio.artchanged");
				updateNotification(true);
			}
		}
	}

	/**
	 * Missing strings become "", and others are trimmed. The duration falls back to -1, and
	 * artwork bytes are written only when present.
	 */
	private int updateTrackMetadata(long id, Metadata metadata) {
		ContentValues values = new ContentValues();
		values.put(AudioColumns.TITLE, trimOrEmpty(metadata.getString("title")));
		values.put(AudioColumns.ALBUM, trimOrEmpty(metadata.getString("album")));
		values.put(AudioColumns.ARTIST, trimOrEmpty(metadata.getString("artist")));
		values.put(AudioColumns.DURATION, Integer.valueOf(parseDuration(metadata.getString("duration"))));
		if (metadata.getByteArray("artwork") != null) {
			values.put("artwork", metadata.getByteArray("artwork"));
		}

		Uri songUri = ContentUris.withAppendedId(MediaContract.UriColumns.CONTENT_URI, id);

		return getContentResolver().update(songUri, values, null, null);
	}

	private String trimOrEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * Example: " 245000 " gives 245000, while "" or "abc" gives -1.
	 */
	private int parseDuration(String str) {
		str = trimOrEmpty(str);
		int result = -1;
		if (!str.equals("")) {
			try {
				result = Integer.valueOf(str);
			} catch (NumberFormatException e) {
				// Invalid number. Nothing to change.
			}
		}

		return result;
	}

	@Override
	public void onBluetoothTaskResult(String action, UriBean bean, long[] ids) {
		// A play result replaces the queue and starts at its first track.
		if (action.equals("play")) {
			openQueue(ids, 0);
		}
	}

	private void restoreLastItem() {
		// Acts only when idle: restores the source kind and last path, then opens that path.
		if (!isPlaying()) {
			AppLog.info(TAG, "Trying to open last item played...");
			radioIsSource = restoreLastSourceIsRadio();
			log("getLastSource========> RADIOISSOURCE set to: " + radioIsSource);
			log("getLastSource========> open(path): " + getLastPath());
			openFile(getLastPath());
		}
	}

	public boolean restoreLastSource() {
		log("Trying to setup last item played...");
		// Restores the source kind and currentPath without opening anything.
		radioIsSource = restoreLastSourceIsRadio();
		return radioIsSource;
	}

	private void savePref(String key, String value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(key, value);
		ed.commit();
	}

	/**
	 * Returns null if the stored value cannot be read as a string.
	 */
	private String getPref(String key, String value) {
		String tmpPref = null;
		try {
			tmpPref = prefs.getString(key, value);
		} catch (Exception e) {
			;
		}
		return tmpPref;
	}

	private void saveLastPath(String path, boolean isRadio) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("lastpathplayed", path);
		ed.putBoolean("sourceisradio", isRadio);
		ed.commit();
	}

	private String getLastPath() {
		return prefs.getString("lastpathplayed", null);
	}

	private boolean restoreLastSourceIsRadio() {
		// Side effect: a saved path also becomes currentPath.
		boolean source = prefs.getBoolean("sourceisradio", false);
		if (getLastPath() != null) {
			currentPath = getLastPath();
		}
		return source;
	}

	/**
	 * Applies a queue action: 0 = merge after the current track and play, 1 =
	 * merge after the current track, 2 = append, 3 = replace and play from the
	 * start; anything else does nothing.
	 */
	private String queueControl(int action, long[] ids) {
		String nextAction;

		log("::: queue_control");

		queueSize = queueSize(DENONApplication.getAppContext());
		log("Here is the Queuesize ==> " + queueSize);
		if (action == 0) {
			log("A LOT OF WORK TO DO HERE!!!!!!!!!!!");
			log("------------ REVISIT ------------");
			log("*********************************");
			log("Debug: queuSize = " + queueSize);
			log("Debug: isPlaying() = " + isPlaying());
			boolean advance;
			// Empty queue: start at position 0 with no advance.
			if (queueSize == 0) {
				playPos = 0;
				AppLog.debug(TAG, "queue_control1 - mPlayPos = " + playPos);
				advance = false;
			} else {
				// Queue present but nothing playing: append, then play from queueSize, the first
				// appended track.
				if (queueSize > 0 && !isPlaying()) {
					getDenonQueueId();
					playPos = queueSize;

					AppLog.debug(TAG, "queue_control111 - mPlayPos = " + playPos);
					int playlist_id = getDenonQueueId();
					addToPlaylist(DENONApplication.getAppContext(), ids, playlist_id);
					queueSize(DENONApplication.getAppContext());
					playTrack(DENONApplication.getAppContext());
					return "play";
				}
				advance = true;
			}

			// Playing: merge the new ids after the current track and rewrite the playlist.
			// Example: 5 queued, playPos 2 and two new ids give [0,1,2,n1,n2,3,4] and playPos 3,
			// the first new track.
			int playlist_id = getDenonQueueId();
			long[] idList;
			// The merge runs first, because it reads the members that the clear below deletes.
			idList = mergeWithQueue(DENONApplication.getAppContext(), playlist_id, ids);
			clearPlaylist(DENONApplication.getAppContext(), playlist_id);
			addToPlaylist(DENONApplication.getAppContext(), idList, playlist_id);
			queueSize = queueSize(DENONApplication.getAppContext());

			log("Debugger: mPlayPos before we increase = " + playPos);
			if (advance) {
				playPos++;
				log("-------3-Change mPlayPos to: " + playPos);
			}

			// A one-track queue plays from position 0.
			if (queueSize == 1) {
				playPos = 0;
				log("-------4-Change mPlayPos to: " + playPos);
				playTrack(DENONApplication.getAppContext());

			} else {
				AppLog.debug(TAG, "queue_control3 - mPlayPos = " + playPos);
				stopPlayback(false);
				playTrack(DENONApplication.getAppContext());
			}
			nextAction = "play";

		} else if (action == 1) {
			int playlist_id = getDenonQueueId();
			long[] idList;
			idList = mergeWithQueue(DENONApplication.getAppContext(), playlist_id, ids);
			clearPlaylist(DENONApplication.getAppContext(), playlist_id);
			addToPlaylist(DENONApplication.getAppContext(), idList, playlist_id);
			queueSize(DENONApplication.getAppContext());

			nextAction = "stay";

		} else if (action == 2) {
			int playlist_id = getDenonQueueId();
			addToPlaylist(DENONApplication.getAppContext(), ids, playlist_id);
			queueSize(DENONApplication.getAppContext());
			nextAction = "stay";
		} else if (action == 3) {
			// Replace: clear, add, reset history and play from position 0.
			int playlist_id = getDenonQueueId();
			stopPlayback(false);

			clearPlaylist(DENONApplication.getAppContext(), playlist_id);
			addToPlaylist(DENONApplication.getAppContext(), ids, playlist_id);
			history.clear();
			queueSize(DENONApplication.getAppContext());

			playPos = 0;
			AppLog.debug(TAG, "queue_control4 - mPlayPos = " + playPos);
			playTrack(DENONApplication.getAppContext());
			nextAction = "play";
		} else {
			nextAction = action == 4 ? "stay" : "stay";
		}
		return nextAction;

	}

	/**
	 * Appends after the playlist's existing members, in chunks of 1000. For example, 2500 ids
	 * added to 10 members go in as 1000, 1000 and 500 rows with play orders 10 to 2509. Afterwards
	 * the in-memory playlist is reloaded from the queue.
	 */
	private void addToPlaylist(Context context, long[] ids, int playlist_id) {
		int numinserted = 0;

		log("::: addToPlaylist");
		log("::: addToPlaylist - ids = " + ids);
		log("::: addToPlaylist - playlist_id = " + playlist_id);

		if (ids == null) {
			// shouldn't be the case, but just in case...
			log("ListSelection null");
		} else {
			int size = ids.length;
			ContentResolver resolver = context.getContentResolver();

			String[] projection = new String[] { "count(*)" };

			Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id);
			CursorLoader cursorLoader = new CursorLoader(context, uri, projection, null, null, null);
			Cursor countCursor = cursorLoader.loadInBackground();
			countCursor.moveToFirst();
			// Read once before inserting, so play orders continue after the existing members
			// across all chunks.
			int currentSize = countCursor.getInt(0);
			countCursor.close();

			// insert in chunks of 1000 after the existing members
			for (int offset = 0; offset < size; offset += 1000) {
				fillBulkValues(ids, offset, 1000, currentSize);
				numinserted += resolver.bulkInsert(uri, bulkValues);
			}

			// Reloads the in-memory ids from the updated playlist.
			setupDenonQueue(true);
		}

	}

	/**
	 * Example: 2500 ids in chunks of 1000 give lengths 1000, 1000 and 500, and the last chunk
	 * reallocates the buffer to 500. Rows are reused, and both keys are overwritten each time, so
	 * nothing carries over.
	 */
	private static void fillBulkValues(long[] ids, int offset, int len, int currentSize) {
		if (offset + len > ids.length) {
			len = ids.length - offset;
		}
		if (bulkValues == null || bulkValues.length != len) {
			bulkValues = new ContentValues[len];

		}
		for (int i = 0; i < len; i++) {
			if (bulkValues[i] == null) {
				bulkValues[i] = new ContentValues();
			}

			bulkValues[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(currentSize + offset + i));
			bulkValues[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.valueOf(ids[offset + i]));

		}
	}

	/**
	 * Fills playlist with the queue positions 0 to n-1 in random order by a Fisher–Yates shuffle,
	 * swapping each slot with a random one at or below it.
	 */
	private void shuffleAll(Context context) {
		queueSize = queueSize(context);

		long[] newlist = new long[queueSize];
		for (int i = 0; i < queueSize; i++) {
			newlist[i] = i;
		}
		Random rand = new Random();
		for (int i = newlist.length - 1; i >= 0; i--) {
			int j = rand.nextInt(i + 1);
			long tmp = newlist[j];
			newlist[j] = newlist[i];
			newlist[i] = tmp;
		}
		playlist = newlist;

	}

	/**
	 * Builds the queue's ids with the new ids inserted right after playPos. Example: members
	 * [m0..m4], playPos 2 and new ids [n1,n2] give [m0,m1,m2,n1,n2,m3,m4]. With an empty queue,
	 * the new ids come first.
	 */
	public long[] mergeWithQueue(Context context, int playlist_id, long[] ids) {
		log("::: mergeWithQueue");

		String[] projection = new String[] { "audio_id", MediaStore.Audio.Playlists.Members._ID,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE };

		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id);
		CursorLoader cursorLoader = new CursorLoader(DENONApplication.getAppContext(), uri, projection, null,
				null, null);
		Cursor members = cursorLoader.loadInBackground();

		int column = members.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);

		int playlist_location = 0;

		int currentQueueSize = members.getCount();
		int newItemsSize = ids.length;
		long[] idList = new long[currentQueueSize + newItemsSize];
		int location = 1;
		int totalNewQueueSize = currentQueueSize + newItemsSize;

		log("Debug: queueid ==> " + playlist_id);
		log("Debug: Location ==> " + location);
		log("Debug: mPlayPos +1 ==> " + (playPos + 1));
		log("Debug: currentQueueSize ==> " + currentQueueSize);
		log("Debug: totalNewQueueSize ==> " + totalNewQueueSize);
		log("Debug: playlist_location ==> " + playlist_location);
		log("=================================================");
		log("=================================================");
		log("=================================================");
		log("=================================================");
		log("=================================================");

		while (location <= totalNewQueueSize) {

			log("\n*******************************************");
			log("Debug: Location in Loop==> " + location);
			log("Debug: mPlayPos +1 ==> " + (playPos + 1));
			log("Debug: currentQueueSize ==> " + currentQueueSize);
			log("Debug: totalNewQueueSize ==> " + totalNewQueueSize);
			log("Debug: playlist_location ==> " + playlist_location);
			log("Debug: mPlayPos ==> " + playPos);

			// Existing members are copied until the slot after playPos is reached.
			if (location - 1 != playPos + 1 && currentQueueSize != 0) {
				log("333");
				members.moveToPosition(playlist_location);
				log("Debug: playlist_location ==> " + playlist_location);
				log("*******************************************\n");
				idList[location - 1] = members.getInt(column);
				location++;
				playlist_location++;
				continue;
			}
			// insert the new items right after the current track
			log("111");
			for (int i = 0; i < newItemsSize; i++) {
				log("222");
				idList[location - 1] = ids[i];
				location++;
				currentQueueSize++;
			}

		}
		members.close();
		return idList;

	}

	/**
	 * Counts the members of the queue playlist; 0 when the query gives no cursor.
	 */
	private static int queueSize(Context context) {
		int queue_id = getDenonQueueId();

		String[] projection = new String[] { "audio_id", MediaStore.Audio.Playlists.Members._ID,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE };

		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", queue_id);
		CursorLoader cursorLoader = new CursorLoader(DENONApplication.getAppContext(), uri, projection, null,
				null, null);
		Cursor members = cursorLoader.loadInBackground();

		int result = 0;

		try {
			result = members.getCount();
		} catch (Exception e) {
			// ignored, the size stays 0
		}
		try {
			members.close();
		} catch (Exception e) {
			// ignored
		}

		return result;
	}

	public void playQueueTrack(int position) {
		log("::playqueuetrack");
		AppLog.debug(TAG, "playqueuetrack: " + position);
		log("Changing mPlayPos - spot 11");

		playPos = position;
		// Negative positions clamp to 0.
		if (playPos < 0) {
			playPos = 0;
		}
		log("-------9-Change mPlayPos to: " + playPos);

		queuePlayRequested = true;
		playTrack(DENONApplication.getAppContext());
	}

	public void playTrack(Context context) {
		log("::playtrack");
		log("XXXX playTrack called.");
		// Does nothing while a call is active.
		if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
			audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			log("Hmmmm - I removed something here... not sure I ever needed it!");

			int queue_id = getDenonQueueId();
			if (queue_id != -1) {
				String[] projection = new String[] { "audio_id", MediaStore.Audio.Playlists.Members._ID,
						MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
						MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE };

				Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", queue_id);
				CursorLoader cursorLoader = new CursorLoader(DENONApplication.getAppContext(), uri,
						projection, null, null, null);
				Cursor members = cursorLoader.loadInBackground();

				String path = "Unknown";
				String track_id = "Unknown";

				queueSize = members.getCount();

				if (queueSize > 0) {
					log("DEBUG -------- mPlayPos = " + playPos);

					int pathColumn = members.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DATA);
					int audioIdColumn = members.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);

					try {
						// An out-of-range position makes the read throw. The exception is caught,
						// and path keeps "Unknown".
						members.moveToPosition(playPos);

						path = members.getString(pathColumn);
						track_id = members.getString(audioIdColumn);
						AppLog.debug(TAG, "playtrack1 - mPlayPos ???WORK HERE? = " + playPos);
						// One-based.
						playedIndex = playPos + 1;

					} catch (CursorIndexOutOfBoundsException e) {
						AppLog.error(TAG, "Noooooooooooooooooooooooo");
					}

					log("DEBUG - filename: " + path);
					log("DEBUG - song_id: " + track_id);
					log("DEBUG - currentsongID: " + track_id);
					log("--------------------------------------");

					log("mIsSupposedToBePlaying --------> " + playing);

					log("--------------------------------------");
					// The track's file path goes to MediaUtils.playUri.
					getMediaUtils().playUri(path);

					updateNotification(true);
					members.close();
					log("**TODO** This is where we put our new PLAY command!");
				}
			}
		}

	}

	/**
	 * Deletes every member of the playlist; failures are ignored.
	 */
	public static void clearPlaylist(Context context, int playlist_id) {
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id);
		try {
			context.getContentResolver().delete(uri, null, null);

		} catch (Exception e) {

		}
	}

	/**
	 * Queue options: 0 = delete the queue with the given id, 1 = save the
	 * current queue under the given name, 2 = clear the current queue.
	 */
	public String queueOption(int item, String name) {

		String nextAction = null;

		log("::Queue Options: Item= " + item);
		log("::Queue Options: Name= " + name);
		if (item == 0) {
			// Delete
			int queueSelected = Integer.parseInt(name);
			Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, queueSelected);
			DENONApplication.getAppContext().getContentResolver().delete(uri, null, null);

		} else if (item == 1) {
			// Option 1 creates the named playlist and copies the queue's ids into it in order.
			createNamedQueue(DENONApplication.getAppContext(), name);
			int namedQueueId = queueIdByName(DENONApplication.getAppContext(), name);
			if (namedQueueId != -1) {
				int queue_id = getDenonQueueId();

				String[] projection = new String[] { "audio_id", MediaStore.Audio.Playlists.Members._ID,
						MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
						MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE };

				Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", queue_id);
				CursorLoader cursorLoader = new CursorLoader(DENONApplication.getAppContext(), uri,
						projection, null, null, null);
				Cursor members = cursorLoader.loadInBackground();

				// Copy the ids of the current queue
				queueSize = members.getCount();
				long[] idlist = new long[queueSize];
				for (int i = 0; i < queueSize; i++) {
					members.moveToPosition(i);
					idlist[i] = members.getInt(members.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
				}

				members.close();

				addToPlaylist(DENONApplication.getAppContext(), idlist, namedQueueId);
			}
			nextAction = "textinput";

		} else if (item == 2) {
			// Option 2 clears the queue, stops playback and resets the position.
			queueSize = 0;
			int queue_id = getDenonQueueId();
			clearPlaylist(DENONApplication.getAppContext(), queue_id);

			log("WE NEED TO PUT STOP METHOD HERE................................................");
			stopPlayback(true);
			log("Changing mPlayPos - 12");
			playPos = 0;
			log("-------10-Change mPlayPos to: " + playPos);

			nextAction = "refresh";
		}
		return nextAction;
	}

	/**
	 * Returns the sleep timer minutes.
	 */
	public int getSleepMinutes() {
		return sleepMinutes;
	}

	/**
	 * Rewrites the queue playlist with ids in order, then finds where the current track now sits.
	 */
	public void changeQueue(long[] ids) {

		log("::: changequeue");
		int queue_id = getDenonQueueId();
		clearPlaylist(DENONApplication.getAppContext(), queue_id);

		addToPlaylist(DENONApplication.getAppContext(), ids, queue_id);

		// Stops at the first match by moving i past the end. playedIndex is 1-based; playPos
		// follows the playing track to its new place.
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == getCurrentAudioId()) {
				playedIndex = i + 1;
				playPos = i;
				i = ids.length + 1;
				AppLog.debug(TAG, "changequeue - mPlayPos = " + playPos);
			}
		}
	}

	public boolean isRadioSource() {
		// Reports false while no player exists, that is, before onCreate and after onDestroy.
		if (multiPlayer != null) {
			return radioIsSource;
		} else {
			AppLog.debug(TAG, "Returning false for RADIOISSOURCE");
			return false;
		}
	}

	private void forceMetadataRefresh() {
		log("*************FORCE TIMERTASK CALLED*****************");
		lookupMetadata(currentPath, true);

	}

	/**
	 * Starts one metadata read for stationURL; null or malformed URLs are ignored. The previous
	 * task is stopped, and since running is shared, the new task proceeds only if playback is on;
	 * otherwise it runs as a no-op.
	 */
	public void lookupMetadata(String stationURL, boolean forceRun) {
		URL url;
		log("****************************** Metadata grab A");
		if (stationURL == null) {
			AppLog.info(TAG, "returning because stationurl was null.");
			return;
		} else {
			getMediaUtils().setStreamUrl(stationURL);

			try {
				AppLog.info(TAG, "stationurl IN: [" + stationURL + "]");
				url = new URL(stationURL);
				AppLog.info(TAG, "myURL OUT: [" + url + "]");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			}
			if (metadataTask != null) {
				log("****************************** Metadata grab B");
				metadataTask.stopTask();
				metadataTask = null;
			}
			RadioRequest radioRequest = new RadioRequest(url, forceRun);
			metadataTask = new MetadataTask();
			if (url != null) {
				log("****************************** Metadata grab c");
				if (isPlaying()) {
					running = true;
				} else {
					metadataTask.stopTask();
				}
				metadataTask.execute(radioRequest);
			}
		}
	}

	private static class RadioRequest {

		URL url;
		boolean forceRun;

		RadioRequest(URL url, boolean forceRun) {
			this.url = url;
			this.forceRun = forceRun;
		}

	}

	public void removeTrackFromQueue(int position) {

		log("::: removeTrackFromQueue");

		int currentPosition = getQueuePosition();
		log("CurrentTrackID = " + currentPosition);
		log("vs. tracktoremove = " + position);
		// If the current track is removed, playback moves on first.
		if (currentPosition == position) {
			handleNextTrack(false);
		}

		int queue_id = getMediaUtils().getQueueId();
		ContentResolver resolver = DENONApplication.getAppContext().getContentResolver();

		String[] projection = new String[] { "audio_id", MediaStore.Audio.Playlists.Members._ID,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE };

		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", queue_id);
		CursorLoader cursorLoader = new CursorLoader(DENONApplication.getAppContext(), uri, projection, null,
				null, null);
		Cursor members = cursorLoader.loadInBackground();

		// The member _ID identifies the row inside the playlist, unlike the audio id.
		int column = members.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members._ID);

		// Move to the song we need to remove
		members.moveToPosition(position);
		// Pull back the id# of that item
		long memberId = members.getLong(column);
		uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(queue_id));
		resolver.delete(ContentUris.withAppendedId(uri, memberId), null, null);
		members.close();
		// The entries after the removed one move up by one.
		if (position < playPos) {
			playPos--;
		}
	}

	private RadioWorker getRadioWorker() {
		if (radioWorker == null) {
			return radioWorker = new RadioWorker();
		}

		return radioWorker;
	}

	/**
	 * For radio, turns the guide id into a describe URL and fetches the station description.
	 */
	private void updateRadioArt() {
		if (isRadioSource() && (ipBuilder != null)) {
			String describeUrl = ipBuilder.getDescribeUrl(getMediaUtils().getGuideId());
			if (describeUrl != null) {
				getRadioWorker().fetchStationDescription(describeUrl);
			}
		}

	}

	public void handlePreviousTrack() {
		log("::handlePreviousTrack");

		// Runs only when prepared. The length is refreshed from the queue playlist first.
		if (multiPlayer.isPrepared()) {
			playlistLength = queueSize(DENONApplication.getAppContext());
			ensurePlaylistCapacity(playlistLength);
			synchronized (this) {
				// Shuffle pops the last history entry. Because handleNextTrack pushes the track it
				// leaves, this is the one played before; an empty history does nothing.
				if (shuffleMode == 1) {
					// Get the previous shuffle index off the tail of the array
					int size = history.size();
					if (size == 0) {
						return;
					} else {
						playPos = history.remove(size - 1).intValue();
						log("-------8-Change mPlayPos to: " + playPos);
					}
				} else {
					// Otherwise playback steps back, wrapping from 0 to the last track: with 5
					// tracks, 0 becomes 4.
					if (playPos > 0) {
						playPos = playPos - 1;
						log("-------5-Change mPlayPos to: " + playPos);
					} else {
						playPos = playlistLength - 1;
						log("-------6-Change mPlayPos to: " + playPos);
					}
				}
				log("mPlayPos = " + playPos);
				log("mPlayListLen = " + playlistLength);

				// Keeps the notification while switching.
				stopPlayback(false);
				playTrack(DENONApplication.getAppContext());
				notifyChange("com.zendanor.denonaudio.metachanged");
			}
		}
	}

	/**
	 * Finds a playlist by name using a bound argument. If none matches, the default queue playlist
	 * is created and the same query runs again; returns -1 when there is still nothing or no
	 * cursor.
	 */
	public static int queueIdByName(Context context, String name) {
		int queue_id = -1;

		String[] projection = new String[] { "_id", MediaStore.Audio.Playlists.NAME, "_ID" };

		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		String selection = "name = ?";
		String[] selectionArgs = new String[] { name };

		CursorLoader cursorLoader = new CursorLoader(DENONApplication.getAppContext(), uri, projection,
				selection, selectionArgs, null);
		Cursor playlists = cursorLoader.loadInBackground();

		int count = 0;
		try {
			count = playlists.getCount();
		} catch (Exception e) {
			// error catcher for null return from database...
			return queue_id;
		}

		if (count == 0) {
			createDenonQueue(context);

			// re-run the query
			playlists = cursorLoader.loadInBackground();
			count = playlists.getCount();
		}

		if (count > 0) {
			int column = playlists.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
			playlists.moveToPosition(0);
			queue_id = playlists.getInt(column);
			playlists.close();
		} else {
			playlists.close();
			queue_id = -1;
		}

		return queue_id;
	}

	public void handleNextTrack(boolean forced) {
		// Runs only when prepared. For radio, it reopens the last item instead of advancing. For
		// local tracks, the length comes from the queue playlist, and an empty queue does nothing.
		if (multiPlayer.isPrepared()) {
			if (isRadioSource()) {

			AppLog.error(TAG, "THERE WAS A PROBLEM PLAYING STATION... TRYING TO RELOAD...");
			restoreLastItem();
			}else{
				log("::handleNextTrack");
				playlistLength = queueSize(DENONApplication.getAppContext());
				ensurePlaylistCapacity(playlistLength);
				if (playlistLength <= 0) {
					AppLog.debug(TAG, "No play queue");
					return;
				}
				// Shuffle marks every position in history as played and picks among the rest.
				if (shuffleMode == 1) {
					// Make sure the current track has been added to the history
					if (playPos >= 0 && !history.contains(playPos)) {
						history.add(Integer.valueOf(playPos));
					}
					// Create candidate list of unplayed tracks
					log("Size of playlist = " + playlistLength);
					int len = playlistLength;
					int[] notplayed = new int[len];
					for (int i = 0; i < len; i++) {
						notplayed[i] = i;
					}
					int numHistory = history.size();
					log("mHISTORY size = " + numHistory);
					int numUnplayed = len;
					for (int i = 0; i < numHistory; i++) {
						int idx = history.get(i).intValue();
						// Entries at or past the end are ignored, and each position counts once.
						if (idx < len && notplayed[idx] >= 0) {
							numUnplayed--;
							notplayed[idx] = -1;
						}
					}

					// Every track has been played: start a new shuffle round
					if (numHistory == playlistLength && playlistLength != 1) {
						// Example: 5 tracks with 5 entries in history start over with all 5
						// unplayed.
						history.clear();
						numUnplayed = playlistLength;
						log("Cleared the HISTORY - continue Shuffling!");
						for (int i = 0; i < len; i++) {
							notplayed[i] = i;
						}
					}

					// No unplayed tracks: stop unless repeating or forced
					if (numUnplayed <= 0) {
						// Reached, for example, with a one-track queue whose track is already in
						// history; repeat-all or a forced skip replays it.
						if (repeatMode == 2 || forced) {
							log("Cleared the HISTORY");
							history.clear();
							numUnplayed = playlistLength;
							for (int i = 0; i < len; i++) {
								notplayed[i] = i;
							}
						} else {
							stopPlayback(true);
							stopForegroundService();
							if (playing) {
								playing = false;
								notifyChange("com.zendanor.denonaudio.playstatechanged");
							}
							return;
						}
					}
					log("Number unplayed = " + numUnplayed);
					// skip counts unplayed slots. With notplayed [-1,1,2,-1,4] and skip 1, the
					// loop passes slot 1 and stops at slot 2, and playPos becomes 2.
					int skip = shuffleSelector.pickIndex(numUnplayed);
					int cnt = -1;
					while (true) {
						while (notplayed[++cnt] < 0)
							;
						skip--;
						log("--------------- SKIP = " + String.valueOf(skip));
						log("--------------- TRACKS = " + notplayed);
						log("--------------- CNT = " + cnt);
						if (skip < 0) {
							break;
						}
					}
					playPos = cnt;
					log("-------7-Change mPlayPos to: " + playPos);
				} else if (playPos >= playlistLength - 1) {
					// we're at the end of the list
					if (repeatMode == 0 && !forced) {
						// all done
						stopPlayback(true);
						stopForegroundService();
						playing = false;
						notifyChange("com.zendanor.denonaudio.playstatechanged");
						return;
					} else if (repeatMode == 2) {
						// Repeat 2 wraps to the first track. For repeat 1, or for a forced skip
						// with repeat 0, playPos stays and the last track plays again.
						playPos = 0;
						log("-------1-Change mPlayPos to: " + playPos);
					}
				} else {
					playPos = playPos + 1;
					log("-------2-Change mPlayPos to: " + playPos);
				}

				// Keeps the notification while the next track is started through the queue
				// playlist.
				stopPlayback(false);
				playTrack(DENONApplication.getAppContext());

			}
			
		}

	}

	/**
	 * Inserts a playlist with the given name; errors are ignored.
	 */
	private static void createNamedQueue(Context context, String name) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues(1);
		values.put(MediaStore.Audio.Playlists.NAME, name);
		try {
			resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
		}

	}

}
