/*
 * Fills a screen's now-playing bar with an artist line, a track line and a cover for whatever the
 * bound playback service holds, and tells a radio stream apart from a local track. Every getter
 * first goes through playingService, which returns null for an unbound, idle or empty service;
 * each getter then falls back to a resource string or the placeholder cover. Radio text and art
 * come from MediaUtils, local text comes from the service, and local art comes through an artwork
 * URI. showDefault and playingService share the static idle flag. showDefault can only reset the
 * views remembered by the most recent attach.
 */
package com.zendanor.denonaudio.music;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.services.IMediaPlaybackService;
import com.zendanor.denonaudio.utils.MediaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The now-playing bar of the music, radio, travel and lyrics screens. The static getters and
 * getCoverBitmap touch no views, so they may run off the UI thread; attach and showDefault run
 * on it.
 */
public class Nowplayingbar {
	private static final String TAG = "Nowplayingbar";
	/**
	 * Used as both the connect timeout and the read timeout of a radio art download, so the
	 * connect and each read can each wait up to 10 s.
	 */
	private static final int TIMEOUT_MS = 10000;

	/** Set by showDefault: the bar shows its idle text until the service plays again. */
	private static volatile boolean showingDefault = false;

	/** The bar views of the screen attached last, reset by showDefault. */
	private static WeakReference<ImageView> lastCover = new WeakReference<ImageView>(null);
	private static WeakReference<TextView> lastArtist = new WeakReference<TextView>(null);
	private static WeakReference<TextView> lastTrack = new WeakReference<TextView>(null);

	/**
	 * Fills the bar views of the activity's layout from what is playing.
	 */
	public void attach(Activity activity) {
		ImageView cover = (ImageView) activity.findViewById(R.id.nowplayingbar_cover);
		TextView artist = (TextView) activity.findViewById(R.id.nowplaying_artist);
		TextView track = (TextView) activity.findViewById(R.id.nowplaying_track);
		// Weak references let showDefault reach these views later without keeping a finished
		// screen from being collected; a layout without the bar stores nulls, so showDefault then
		// changes nothing.
		lastCover = new WeakReference<ImageView>(cover);
		lastArtist = new WeakReference<TextView>(artist);
		lastTrack = new WeakReference<TextView>(track);

		if (artist != null) {
			artist.setText(getArtist());
		}
		if (track != null) {
			track.setText(getTrack());
		}
		if (cover != null) {
			showCover(activity, cover);
		}
	}

	/**
	 * Album art is read from the media provider here; radio art is left to the image loader,
	 * which fetches it off the UI thread.
	 */
	private void showCover(Context context, ImageView cover) {
		try {
			IMediaPlaybackService service = playingService();
			// Stream art goes to the image loader, which fetches asynchronously; a stream with no
			// art URL falls through to the placeholder and never tries the album path.
			if (service != null && service.isStreaming()) {
				String url = radioArtUrl();
				if (url != null) {
					DENONApplication.getImageLoader().displayImage(url, cover);
					return;
				}
			} else if (service != null) {
				// Local art is read and decoded on the calling thread through the content
				// resolver, so no network is involved.
				Bitmap bitmap = getCoverBitmap(context);
				if (bitmap != null) {
					cover.setImageBitmap(bitmap);
					return;
				}
			}
		} catch (RemoteException e) {
			AppLog.error(TAG, "showCover: %s", e);
		}
		// Reached when the service is null or idle, when no art was found, or after a remote
		// failure, so the view does not keep an earlier song's image.
		cover.setImageResource(R.drawable.nowplaying_album_missing_cover);
	}

	/**
	 * Artist line: the artist of the local track, or the station name.
	 */
	public static String getArtist() {
		try {
			IMediaPlaybackService service = playingService();
			if (service != null) {
				if (service.isStreaming()) {
					// A stream without a station name leaves the if without returning and gets the
					// app name below, the same as when nothing plays.
					String station = DENONApplication.getMediaUtils().getStationName();
					if (station != null) {
						return station;
					}
				} else {
					String artist = service.getArtist();
					// A local track with no artist tag shows the unknown-artist string rather than
					// the app name.
					return artist != null ? artist : getString(R.string.unknown_artist);
				}
			}
		} catch (RemoteException e) {
			AppLog.error(TAG, "getArtist: %s", e);
		}
		return getString(R.string.app_name);
	}

	/**
	 * Track line: the title of the local track; for radio "artist - title" of the song on air,
	 * or the station's subtext when the stream gives none.
	 */
	public static String getTrack() {
		try {
			IMediaPlaybackService service = playingService();
			if (service != null) {
				if (service.isStreaming()) {
					MediaUtils utils = DENONApplication.getMediaUtils();
					String source = utils.getSongArtist();
					String title = utils.getSongTitle();
					// Example: song artist "A" and title "B" give "A - B"; if either is null the
					// pair is dropped for the station subtext, and if that is null too the idle
					// string below is used.
					String line = (source != null && title != null) ? source + " - " + title : utils.getStationSubtext();
					if (line != null) {
						return line;
					}
				} else {
					String title = service.getTitle();
					if (title != null) {
						return title;
					}
				}
			}
		} catch (RemoteException e) {
			AppLog.error(TAG, "getTrack: %s", e);
		}
		return getString(R.string.nowplaying_idle);
	}

	/**
	 * The album art of the playing song, or the image at the radio art URL; null when there is
	 * none. Radio art is downloaded, so callers on the UI thread get null for it on a device.
	 */
	public Bitmap getCoverBitmap(Context context) {
		try {
			IMediaPlaybackService service = playingService();
			if (service == null) {
				return null;
			}
			if (service.isStreaming()) {
				String url = radioArtUrl();
				// downloadBitmap returns null for an HTTP error status or for data it cannot
				// decode, so null here covers both a missing URL and a failed fetch.
				return url != null ? downloadBitmap(url) : null;
			}
			long albumId = service.getAlbumId();
			// A negative album id gives no art without asking MediaUtils for a URI.
			if (albumId < 0) {
				return null;
			}
			Uri uri = DENONApplication.getMediaUtils().getArtworkUri(albumId);
			if (uri == null) {
				return null;
			}
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				// decodeStream returns null for data it cannot decode, which callers treat like
				// missing art; the finally closes the stream in both cases.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (RemoteException e) {
			AppLog.error(TAG, "getCoverBitmap: %s", e);
		} catch (IOException e) {
			AppLog.error(TAG, "getCoverBitmap: %s", e);
		} catch (NetworkOnMainThreadException e) {
			AppLog.error(TAG, "getCoverBitmap: %s", e);
		}
		return null;
	}

	/**
	 * Puts the bar of the screen attached last back to its idle text, and keeps the lines idle
	 * until the service plays again.
	 */
	public static void showDefault() {
		// Set first so that getters running on other threads report idle from now on; the field is
		// volatile so they see the write.
		showingDefault = true;
		TextView artist = lastArtist.get();
		if (artist != null) {
			artist.setText(getString(R.string.app_name));
		}
		TextView track = lastTrack.get();
		if (track != null) {
			track.setText(getString(R.string.nowplaying_idle));
		}
		ImageView cover = lastCover.get();
		if (cover != null) {
			// Cancelling first stops an image load started by an earlier showCover from replacing
			// the placeholder when it completes.
			DENONApplication.getImageLoader().cancelDisplayTask(cover);
			cover.setImageResource(R.drawable.nowplaying_album_missing_cover);
		}
	}

	/**
	 * The bound service when it holds something to show, else null: unbound, idle after
	 * showDefault, or no local track loaded.
	 */
	private static IMediaPlaybackService playingService() throws RemoteException {
		IMediaPlaybackService service = MediaUtils.sService;
		if (service == null) {
			return null;
		}
		// The flag is cleared only once the service reports playing again, so a paused or stopped
		// service keeps the idle lines; whichever getter runs first after playback resumes clears
		// it.
		if (showingDefault) {
			if (!service.isPlaying()) {
				return null;
			}
			showingDefault = false;
		}
		// A local source with no title counts as nothing loaded; a stream passes without a title
		// because its text comes from MediaUtils.
		if (!service.isStreaming() && service.getTitle() == null) {
			return null;
		}
		return service;
	}

	/**
	 * The cover art URL of the song on air, or the station image when there is none, as the
	 * service's notification and widget take it.
	 */
	private static String radioArtUrl() {
		MediaUtils utils = DENONApplication.getMediaUtils();
		String album = utils.getSongArtUrl();
		// An art URL containing the text "null" anywhere counts as absent and the station image is
		// used instead; that may itself be null, which every caller handles.
		if (album != null && !album.contains("null")) {
			return album;
		}
		return utils.getStationImage();
	}

	private static Bitmap downloadBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			// Any 4xx or 5xx status gives null without reading the body; HttpURLConnection follows
			// same-protocol redirects by default before this check.
			if (conn.getResponseCode() >= 400) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			// The finally releases the connection whether decoding succeeded, failed, or the
			// status was an error.
			conn.disconnect();
		}
	}

	private static String getString(int resId) {
		// The application context lets the static getters run without an activity and off the UI
		// thread.
		return DENONApplication.getAppContext().getString(resId);
	}
}
