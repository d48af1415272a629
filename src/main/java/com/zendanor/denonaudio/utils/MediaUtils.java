/*
 * Wraps the playback service's AIDL binder for the app's screens. bindToService starts and binds
 * the service, and BinderConnection stores the binder in the static sService that every instance
 * method reads. Each queue, playback and station call forwards to one binder method; a
 * RemoteException is logged and gives null, -1 or nothing. The static state is shared by all
 * instances: the binder, connectionMap of live bindings, playlistUrls filled by downloadPlaylist,
 * and the ring of recent entries. The network helpers share connect(), which follows redirects
 * itself.
 */
package com.zendanor.denonaudio.utils;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;
import com.zendanor.denonaudio.radio.PlaylistChecker;
import com.zendanor.denonaudio.radio.PlaylistReader;
import com.zendanor.denonaudio.services.MediaPlaybackService;
import com.zendanor.denonaudio.services.IMediaPlaybackService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Client of MediaPlaybackService: each member here calls the binder method that does its job.
 * While nothing is bound, members that need the binder do nothing or return null.
 */
public class MediaUtils {
	private static final String TAG = "MediaUtils";
	/**
	 * Base of the media provider's album art URIs. getArtworkUri appends the album id, so album 42
	 * becomes .../albumart/42.
	 */
	private static final Uri ARTWORK_URI = Uri.parse("content://media/external/audio/albumart");
	/**
	 * Used as both the connect timeout and the read timeout for every hop in connect().
	 */
	private static final int TIMEOUT_MS = 10000;
	/**
	 * connect() follows at most this many redirects, and the next one raises an IOException.
	 */
	private static final int MAX_REDIRECTS = 10;
	/** A playlist is a small text file; a stream sent under a playlist's name is cut off here. */
	private static final int MAX_PLAYLIST_BYTES = 256 * 1024;
	private static final int RECENT_ENTRIES = 50;

	/** The bound service, null while nothing is bound. */
	public static IMediaPlaybackService sService = null;
	/** Stream URLs of the last playlist downloadPlaylist read; callers take them off the front. */
	public static List<String> playlistUrls = new ArrayList<String>();

	/**
	 * Live bindings, keyed by the ContextWrapper made for each bind, so two binds from the same
	 * context get separate entries. Access is guarded by locking the map itself.
	 */
	private static final HashMap<Context, BinderConnection> connectionMap = new HashMap<Context, BinderConnection>();
	/**
	 * Ring buffer written by addRecentEntry. recentIndex is the slot the next entry takes.
	 */
	private static final Object[] recentEntries = new Object[RECENT_ENTRIES];
	private static int recentIndex = 0;

	private final Context context;

	public MediaUtils(Context context) {
		this.context = context;
	}

	/*********************************************************************
	 ************ BINDING ************************************************
	 *********************************************************************/

	public static class ServiceToken {
		/**
		 * The wrapper the bind was made on. unbindFromService uses it both as the connectionMap
		 * key and to unbind.
		 */
		ContextWrapper wrappedContext;

		ServiceToken(ContextWrapper context) {
			wrappedContext = context;
		}
	}

	/**
	 * Keeps the binder in sService when the connection comes up, then hands the event on to the
	 * caller's connection.
	 */
	private static class BinderConnection implements ServiceConnection {
		/**
		 * The caller's connection, which may be null.
		 */
		private final ServiceConnection callback;

		BinderConnection(ServiceConnection callback) {
			this.callback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Set before the callback runs, so the callback can already use sService.
			sService = IMediaPlaybackService.Stub.asInterface(service);
			if (callback != null) {
				callback.onServiceConnected(name, service);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The callback runs while sService still holds the binder; it is cleared only
			// afterwards.
			if (callback != null) {
				callback.onServiceDisconnected(name);
			}
			sService = null;
		}
	}

	/**
	 * Starts MediaPlaybackService, so it outlives the binding, and binds to it. Returns null when
	 * the bind fails.
	 */
	public static ServiceToken bindToService(Context context, ServiceConnection callback) {
		ContextWrapper wrapper = new ContextWrapper(context);
		// Binding with flags 0 does not create the service, so this start is what brings it up.
		// Being started, the service also outlives every unbind.
		wrapper.startService(new Intent(wrapper, MediaPlaybackService.class));
		BinderConnection binder = new BinderConnection(callback);
		if (wrapper.bindService(new Intent(wrapper, MediaPlaybackService.class), binder, 0)) {
			synchronized (connectionMap) {
				// Recorded only when the bind succeeded, so unbindFromService never unbinds a
				// connection that was not bound.
				connectionMap.put(wrapper, binder);
			}
			return new ServiceToken(wrapper);
		}
		AppLog.error(TAG, "Failed to bind to MediaPlaybackService");
		return null;
	}

	/**
	 * A token that is null or already unbound is ignored.
	 */
	public static void unbindFromService(ServiceToken token) {
		if (token == null) {
			return;
		}
		BinderConnection binder;
		synchronized (connectionMap) {
			// Removing under the lock means a second unbind with the same token finds nothing and
			// returns.
			binder = connectionMap.remove(token.wrappedContext);
			if (binder == null) {
				return;
			}
			// sService is cleared only when the last binding goes, so other bound contexts keep
			// using it.
			if (connectionMap.isEmpty()) {
				sService = null;
			}
		}
		token.wrappedContext.unbindService(binder);
	}

	/*********************************************************************
	 ************ QUEUE AND PLAYBACK *************************************
	 *********************************************************************/

	/**
	 * which: 0 play now, 1 play next, 2 add to the queue, 3 replace the queue, 4 cancel. Returns
	 * the service's own "play" or "stay" literal, which callers compare with ==.
	 */
	public String queueTracks(int which, long[] ids) {
		// Without a bound service the caller gets null, just as on a remote failure.
		if (sService == null) {
			return null;
		}
		try {
			return sService.queueTracks(which, ids);
		} catch (RemoteException e) {
			AppLog.error(TAG, "queueTracks: %s", e);
			return null;
		}
	}

	public void openPlaybackViewer() {
		Intent intent = new Intent(context, MusicPlayScreen.class);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as a
		// service or the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The id of the queue playlist. Without a bound service the same lookup runs here, since the
	 * service asks for it in its own onCreate.
	 */
	public int getQueueId() {
		if (sService == null) {
			return MediaPlaybackService.getDenonQueueId();
		}
		try {
			return sService.getQueueId();
		} catch (RemoteException e) {
			AppLog.error(TAG, "getQueueId: %s", e);
			// -1 marks a lookup that failed over the binder.
			return -1;
		}
	}

	/**
	 * Plays the queue entry at pos.
	 */
	public void playQueueItem(int pos) {
		if (sService == null) {
			return;
		}
		try {
			sService.playQueueTrack(pos);
		} catch (RemoteException e) {
			AppLog.error(TAG, "playQueueItem: %s", e);
		}
	}

	/**
	 * option 0 deletes the playlist whose id is playlistId, 1 saves the queue under that name, 2
	 * clears the queue.
	 */
	public void queueOption(int option, String playlistId) {
		if (sService == null) {
			return;
		}
		try {
			sService.queueOption(option, playlistId);
		} catch (RemoteException e) {
			AppLog.error(TAG, "queueOption: %s", e);
		}
	}

	public void playUri(String path) {
		openPath(path, false);
	}

	public void playRadio(String url) {
		openPath(url, true);
	}

	/**
	 * Shared by playUri (isRadio false) and playRadio (isRadio true); the flag is the only
	 * difference the service sees.
	 */
	private void openPath(String path, boolean isRadio) {
		if (sService == null) {
			return;
		}
		try {
			sService.openPath(path, isRadio);
		} catch (RemoteException e) {
			AppLog.error(TAG, "openPath: %s", e);
		}
	}

	/**
	 * Static, unlike the other playback calls, so it needs no instance or context.
	 */
	public static void stopPlayback() {
		if (sService == null) {
			return;
		}
		try {
			sService.stop();
		} catch (RemoteException e) {
			AppLog.error(TAG, "stopPlayback: %s", e);
		}
	}

	/**
	 * Shuffle off (0) becomes normal shuffle (1); any other mode becomes off.
	 */
	public void toggleShuffle() {
		if (sService == null) {
			return;
		}
		try {
			int mode = sService.getShuffleMode();
			// Reads the current mode and writes its opposite: mode 0 becomes 1, and mode 2 becomes
			// 0.
			sService.setShuffleMode(mode == 0 ? 1 : 0);
		} catch (RemoteException e) {
			AppLog.error(TAG, "toggleShuffle: %s", e);
		}
	}

	/**
	 * Cycles the repeat mode: none (0), all (2), current track (1), none.
	 */
	public void toggleRepeat() {
		if (sService == null) {
			return;
		}
		try {
			int mode = sService.getRepeatMode();
			int next;
			// Trace: 0 gives 2, 2 gives 1, and 1 or any other value gives 0.
			if (mode == 0) {
				next = 2;
			} else if (mode == 2) {
				next = 1;
			} else {
				next = 0;
			}
			sService.setRepeatMode(next);
		} catch (RemoteException e) {
			AppLog.error(TAG, "toggleRepeat: %s", e);
		}
	}

	/**
	 * Has the service broadcast action with the now-playing extras.
	 */
	public void setNowPlaying(String action) {
		if (sService == null) {
			return;
		}
		try {
			sService.notifyChange(action);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setNowPlaying: %s", e);
		}
	}

	/*********************************************************************
	 ************ STATION RECORD *****************************************
	 *********************************************************************/

	/**
	 * Starts a new station record named stationName; the other setters fill it.
	 */
	public void setStationName(String stationName) {
		if (sService == null) {
			return;
		}
		try {
			sService.openStation(stationName);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setStationName: %s", e);
		}
	}

	/** Station image. */
	public void setStationImage(String imageUrl) {
		// Like every station setter, this does nothing while nothing is bound, so values set
		// before binding are lost.
		if (sService == null) {
			return;
		}
		try {
			sService.setStationImage(imageUrl);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setStationImage: %s", e);
		}
	}

	/** Station subtext (info line). */
	public void setStationSubtext(String subtext) {
		if (sService == null) {
			return;
		}
		try {
			// Stored through the service's setStationInfo and read back by getStationSubtext
			// through getStationInfo.
			sService.setStationInfo(subtext);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setStationSubtext: %s", e);
		}
	}

	/** Station guide id. */
	public void setGuideId(String guideId) {
		if (sService == null) {
			return;
		}
		try {
			// The guide id is stored as the service's station id, and getGuideId reads it back.
			sService.setStationId(guideId);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setGuideId: %s", e);
		}
	}

	/** Show title. */
	public void setSourceName(String showTitle) {
		if (sService == null) {
			return;
		}
		try {
			// The source name is kept as the service's show title.
			sService.setShowTitle(showTitle);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setSourceName: %s", e);
		}
	}

	public void setPresetMode(boolean isPreset) {
		if (sService == null) {
			return;
		}
		try {
			sService.setStationPreset(isPreset);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setPresetMode: %s", e);
		}
	}

	/** Station slogan. */
	public void setStationSlogan(String slogan) {
		if (sService == null) {
			return;
		}
		try {
			sService.setStationSlogan(slogan);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setStationSlogan: %s", e);
		}
	}

	/** Station description. */
	public void setStationDescription(String description) {
		if (sService == null) {
			return;
		}
		try {
			sService.setStationDescription(description);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setStationDescription: %s", e);
		}
	}

	/** Show id. */
	public void setShowId(String showId) {
		if (sService == null) {
			return;
		}
		try {
			sService.setShowId(showId);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setShowId: %s", e);
		}
	}

	/** Artist of the song on air; read back by getSongArtist. */
	public void setSongArtist(String artist) {
		if (sService == null) {
			return;
		}
		try {
			sService.setStreamArtist(artist);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setSongArtist: %s", e);
		}
	}

	/** Title of the song on air; read back by getSongTitle. */
	public void setSongTitle(String title) {
		if (sService == null) {
			return;
		}
		try {
			sService.setStreamTitle(title);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setSongTitle: %s", e);
		}
	}

	/** Cover art URL of the song on air; read back by getSongArtUrl. */
	public void setSongArtUrl(String artUrl) {
		if (sService == null) {
			return;
		}
		try {
			// Stored as the service's current artwork.
			sService.setCurrentArtwork(artUrl);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setSongArtUrl: %s", e);
		}
	}

	/** Stream URL. */
	public void setStreamUrl(String streamUrl) {
		if (sService == null) {
			return;
		}
		try {
			// The stream URL is stored as the service's station URL.
			sService.setStationUrl(streamUrl);
		} catch (RemoteException e) {
			AppLog.error(TAG, "setStreamUrl: %s", e);
		}
	}

	/** Artist of the song on air (or the station description when the stream lookup is off). */
	public String getSongArtist() {
		if (sService == null) {
			return null;
		}
		try {
			return sService.getStreamArtist();
		} catch (RemoteException e) {
			AppLog.error(TAG, "getSongArtist: %s", e);
			return null;
		}
	}

	/** Title of the song on air. */
	public String getSongTitle() {
		if (sService == null) {
			return null;
		}
		try {
			return sService.getStreamTitle();
		} catch (RemoteException e) {
			AppLog.error(TAG, "getSongTitle: %s", e);
			return null;
		}
	}

	/** Cover art URL of the song on air. */
	public String getSongArtUrl() {
		if (sService == null) {
			return null;
		}
		try {
			return sService.getCurrentArtwork();
		} catch (RemoteException e) {
			AppLog.error(TAG, "getSongArtUrl: %s", e);
			return null;
		}
	}

	/** Station image. */
	public String getStationImage() {
		if (sService == null) {
			return null;
		}
		try {
			return sService.getStationImage();
		} catch (RemoteException e) {
			AppLog.error(TAG, "getStationImage: %s", e);
			return null;
		}
	}

	/** Station subtext. */
	public String getStationSubtext() {
		if (sService == null) {
			return null;
		}
		try {
			return sService.getStationInfo();
		} catch (RemoteException e) {
			AppLog.error(TAG, "getStationSubtext: %s", e);
			return null;
		}
	}

	/** Station name. */
	public String getStationName() {
		if (sService == null) {
			return null;
		}
		try {
			return sService.getStationName();
		} catch (RemoteException e) {
			AppLog.error(TAG, "getStationName: %s", e);
			return null;
		}
	}

	/** Station guide id. */
	public String getGuideId() {
		if (sService == null) {
			return null;
		}
		try {
			return sService.getStationId();
		} catch (RemoteException e) {
			AppLog.error(TAG, "getGuideId: %s", e);
			return null;
		}
	}

	/*********************************************************************
	 ************ NETWORK AND STREAMS ************************************
	 *********************************************************************/

	public static boolean isNetworkConnected() {
		// Uses the application context, so it is static and works without a MediaUtils instance.
		ConnectivityManager cm = (ConnectivityManager) DENONApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * Follows redirects by hand, so a change of protocol (http to https) is followed too. The
	 * returned connection holds the final answer and must be disconnected.
	 */
	private static HttpURLConnection connect(String url) throws IOException {
		URL current = new URL(url);
		for (int hop = 0; ; hop++) {
			HttpURLConnection conn = (HttpURLConnection) current.openConnection();
			// Automatic following is turned off so that every 3xx answer reaches the check below.
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int code = conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			// Any non-3xx answer, or a 3xx without Location, is final and handed back still open.
			if (code < 300 || code >= 400 || location == null) {
				return conn;
			}
			conn.disconnect();
			// Trace: hops 0 to 9 follow ten redirects, and an eleventh redirect, at hop 10,
			// throws.
			if (hop == MAX_REDIRECTS) {
				throw new IOException("Too many redirects: " + url);
			}
			// Resolved against the current URL, so a relative Location such as /stream also works.
			current = new URL(current, location);
		}
	}

	/**
	 * The URL the redirects of url end at, or null when it cannot be reached or answers with an
	 * error status.
	 */
	public static String resolveRedirect(String url) {
		try {
			HttpURLConnection conn = connect(url);
			try {
				// An error status (400 and up) gives null. Anything else, including a 3xx without
				// Location, gives the URL the last request went to.
				return conn.getResponseCode() < 400 ? conn.getURL().toString() : null;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			AppLog.error(TAG, "resolveRedirect %s: %s", url, e);
			return null;
		}
	}

	/**
	 * The Content-Type the server sends for url, or null on failure or timeout.
	 */
	public static String getMimeType(String url) {
		try {
			HttpURLConnection conn = connect(url);
			try {
				// Read from the final answer; this is null when the server sends no Content-Type.
				return conn.getContentType();
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			AppLog.error(TAG, "getMimeType %s: %s", url, e);
			return null;
		}
	}

	public static boolean isPlaylistUrl(String url) {
		// A null URL is rejected here, before PlaylistChecker sees it.
		return url != null && PlaylistChecker.isPlaylistFile(url);
	}

	/**
	 * Downloads the .pls or .m3u at url and puts the stream URLs it lists into playlistUrls.
	 */
	public void downloadPlaylist(String url, Context ctx) throws IOException {
		// Cleared first, so a failed download leaves the list empty rather than holding the
		// previous playlist.
		playlistUrls.clear();
		// The body goes to a temporary file in the cache directory for PlaylistReader to read. The
		// outer finally deletes the file on every path.
		File file = File.createTempFile("playlist", null, ctx.getCacheDir());
		try {
			HttpURLConnection conn = connect(url);
			try {
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int total = 0;
					int n;
					// The cap is checked before each read, so the file can pass MAX_PLAYLIST_BYTES
					// by up to one buffer. With 262143 bytes written, one more 4096-byte read
					// still goes in.
					while (total < MAX_PLAYLIST_BYTES && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						total += n;
					}
				} finally {
					// The output is closed before PlaylistReader opens the file, so the file is
					// complete when it is read.
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			playlistUrls.addAll(new PlaylistReader(file).readUrls());
		} finally {
			// An IOException from the download or the reader still reaches the caller, after the
			// file is deleted.
			file.delete();
		}
	}

	/*********************************************************************
	 ************ OTHER **************************************************
	 *********************************************************************/

	/**
	 * The album's art URI, or null when the media provider has no art for it.
	 */
	public Uri getArtworkUri(long albumId) {
		Uri uri = ContentUris.withAppendedId(ARTWORK_URI, albumId);
		try {
			// Opening the file is the existence test. A missing file comes as
			// FileNotFoundException, which is an IOException, and gives null.
			ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
			if (fd == null) {
				return null;
			}
			// Only the check was needed, so the descriptor is closed at once.
			fd.close();
			return uri;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Keeps the last RECENT_ENTRIES entries, for debugging.
	 */
	public static synchronized void addRecentEntry(Object entry) {
		recentEntries[recentIndex] = entry;
		// Wraps at RECENT_ENTRIES: entry 51 goes to slot 0 and overwrites the first entry.
		recentIndex = (recentIndex + 1) % RECENT_ENTRIES;
	}

	/**
	 * The id of the external storage volume the media provider reports, or -1.
	 */
	public static int getExternalFsId(Context context) {
		int id = -1;
		try {
			// The first column of the first row is taken as the id, and a query with no row keeps
			// -1.
			Cursor c = context.getContentResolver().query(Uri.parse("content://media/external/fs_id"), null, null,
					null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					id = c.getInt(0);
				}
				c.close();
			}
		} catch (RuntimeException e) {
			// A provider failure is logged and gives -1.
			AppLog.error(TAG, "getExternalFsId: %s", e);
		}
		return id;
	}

	/**
	 * A BitmapDrawable's own bitmap is returned. Any other drawable is drawn onto a new ARGB_8888
	 * bitmap at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The intrinsic size is -1 for drawables without one, such as a plain color. The floor of
		// 1 keeps createBitmap from rejecting a zero or negative size, so such a drawable gives a
		// 1×1 bitmap.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds must be set before draw; otherwise the drawable paints into an empty area.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
