/*
 * Runs the query a UriBean describes against the content resolver on a background thread. It
 * collects one audio id per row and hands the result back on the main thread through
 * BluetoothTaskListener. The action string is chosen from the array's length alone.
 */
package com.zendanor.denonaudio.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.bean.UriBean;

/**
 * Finds the audio ids of a handled URI off the main thread and reports them: "play" with the ids,
 * or "none" with an empty list when nothing matched.
 */
public class BluetoothTask extends AsyncTask<Void, Void, long[]> {
	private static final String TAG = "BluetoothTask";

	public interface BluetoothTaskListener {
		void onBluetoothTaskResult(String action, UriBean bean, long[] ids);
	}

	private final Context context;
	private final UriBean bean;
	private final BluetoothTaskListener listener;

	public BluetoothTask(Context context, UriBean bean, BluetoothTaskListener listener) {
		// Keeps the application context, so a task that is still running holds no reference to an
		// activity.
		this.context = context.getApplicationContext();
		this.bean = bean;
		this.listener = listener;
	}

	@Override
	protected long[] doInBackground(Void... params) {
		// A bean without a query URI reports "none" without touching the provider.
		if (bean.getQueryUri() == null) {
			return new long[0];
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(bean.getQueryUri(), null, bean.getSelection(),
					bean.getSelectionArgs(), null);
			if (c == null) {
				return new long[0];
			}
			// Member lists (playlists, genres) carry the song under audio_id, songs under _id.
			int column = c.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
			if (column < 0) {
				column = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			}
			// The array is sized from the row count: 12 rows give 12 ids, in cursor order.
			long[] ids = new long[c.getCount()];
			int i = 0;
			while (c.moveToNext()) {
				ids[i++] = c.getLong(column);
			}
			return ids;
		} catch (RuntimeException e) {
			AppLog.errorThrowable(TAG, "Could not read " + bean.getQueryUri(), e);
			return new long[0];
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	protected void onPostExecute(long[] ids) {
		// Runs on the main thread. An empty array, including one from any failure path, gives
		// "none".
		listener.onBluetoothTaskResult(ids.length > 0 ? "play" : "none", bean, ids);
	}
}
