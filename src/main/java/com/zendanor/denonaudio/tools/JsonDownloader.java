/*
 * Fetches a URL with a plain GET and parses the whole body as one JSON object, turning every
 * failure into a logged null.
 */
package com.zendanor.denonaudio.tools;

import com.zendanor.denonaudio.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking download of a JSON object; call it off the UI thread.
 */
public class JsonDownloader {

	/**
	 * Connect and read waits are bounded separately: up to 15 s to connect, then up to 20 s for
	 * each read.
	 */
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 20000;

	/**
	 * GETs the url and parses the body as a JSON object. Returns null on any failure.
	 */
	public JSONObject download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setRequestMethod("GET");

			int status = connection.getResponseCode();
			// Only 200 counts, so other success codes such as 204 also give null.
			if (status != HttpURLConnection.HTTP_OK) {
				AppLog.error("JsonDownloader", "HTTP " + status + " for " + url);
				return null;
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// The body is buffered whole, because JSONObject parses from the complete text.
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			// A body that is not a JSON object, such as an array, throws a JSONException and lands
			// in the catch below.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			AppLog.error("JsonDownloader", "Download of " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early null returns.
				connection.disconnect();
			}
		}
	}
}
