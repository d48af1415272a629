/*
 * Wraps one MediaPlayer and defers calls made before preparation. start and seekTo are recorded in
 * startPending and pendingSeek and replayed in the prepared callback. The seek runs before the
 * start, and both run before the client listener. The prepared flag gates every call that depends
 * on state. reset, release and the error callback clear it along with the pending requests, so a
 * new source needs setDataSource and prepareAsync again.
 */
package com.zendanor.denonaudio.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * The player the playback service drives, over android.media.MediaPlayer. start, seekTo,
 * getDuration and getCurrentPosition may be called while the source is still being prepared: a
 * start or seek made then is applied once preparation ends, and duration and position read 0
 * until it does.
 */
public class FFmpegPlayer {

	public interface PreparedListener {
		void onPrepared(FFmpegPlayer mp);
	}

	public interface CompletionListener {
		void onCompletion(FFmpegPlayer mp);
	}

	public interface ErrorListener {
		boolean onError(FFmpegPlayer mp, int what, int extra);
	}

	private final MediaPlayer player = new MediaPlayer();
	private PreparedListener preparedListener;
	private CompletionListener completionListener;
	private ErrorListener errorListener;
	/**
	 * True only between the prepared callback and the next reset, release or error.
	 */
	private boolean prepared = false;
	private boolean startPending = false;
	/**
	 * -1 means no seek is waiting; any value of 0 or more is applied once preparation ends.
	 */
	private int pendingSeek = -1;

	public FFmpegPlayer() {
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				// Seeking before starting makes playback begin at, say, 30000 ms instead of
				// briefly playing from 0.
				if (pendingSeek >= 0) {
					player.seekTo(pendingSeek);
					pendingSeek = -1;
				}
				if (startPending) {
					startPending = false;
					player.start();
				}
				// The client listener runs last, so it sees a started player and a readable
				// duration.
				if (preparedListener != null) {
					preparedListener.onPrepared(FFmpegPlayer.this);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (completionListener != null) {
					completionListener.onCompletion(FFmpegPlayer.this);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The player is in its error state now and answers nothing until reset.
				clearState();
				// Returning false when there is no listener makes MediaPlayer also call the
				// completion callback.
				return errorListener != null && errorListener.onError(FFmpegPlayer.this, what, extra);
			}
		});
	}

	private void clearState() {
		prepared = false;
		startPending = false;
		pendingSeek = -1;
	}

	public void setWakeMode(Context context, int mode) {
		player.setWakeMode(context, mode);
	}

	public void setDataSource(Context context, Uri uri) throws IOException {
		player.setDataSource(context, uri);
	}

	public void setDataSource(String path) throws IOException {
		player.setDataSource(path);
	}

	public void setAudioStreamType(int streamType) {
		player.setAudioStreamType(streamType);
	}

	public void setOnPreparedListener(PreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnCompletionListener(CompletionListener listener) {
		completionListener = listener;
	}

	public void setOnErrorListener(ErrorListener listener) {
		errorListener = listener;
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void start() {
		if (prepared) {
			player.start();
		} else {
			startPending = true;
		}
	}

	public void pause() {
		if (prepared) {
			player.pause();
		} else {
			// Before preparation, pause only cancels a pending start, so start followed by pause
			// leaves the source prepared but silent.
			startPending = false;
		}
	}

	public void seekTo(int msec) {
		if (prepared) {
			player.seekTo(msec);
		} else {
			pendingSeek = msec;
		}
	}

	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public void setVolume(float left, float right) {
		player.setVolume(left, right);
	}

	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}

	public void reset() {
		clearState();
		player.reset();
	}

	public void release() {
		clearState();
		player.release();
	}
}
